/*
 * Runs a sign-up screen: it validates the form with Saripaar annotations, can attach a profile
 * photo from the camera or gallery, and posts the data as JSON through ELearningApi. A save click
 * checks the network, then calls validator.validate(). On success, onValidationSucceeded checks
 * the phone number and calls registerUser, whose callback stores the token, id and provider and
 * opens MainActivity. For a photo, selectImage asks for a permission under code 11 or 22.
 * onRequestPermissionsResult then launches the camera or picker with the same code, and
 * onActivityResult shows the image. The profileImage tag records whether a photo was chosen: the
 * default drawable id means none, and null means one was picked.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.isValidPhoneNoFormat
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.utils.MyImageFilePath
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.evvirio.aungmyin.viewobjects.Register
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Password
import id.zelory.compressor.Compressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_register.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity(), Validator.ValidationListener {
    /**
     * Its tag is set to R.drawable.default_profile in onCreate and to null once a photo is shown;
     * registerUser reads the tag to decide whether to send an avatar.
     */
    private var profileImage: ImageView? = null
    /**
     * Saripaar reads these annotations from the fields, so all four must be assigned in onCreate
     * before validator.validate() runs.
     */
    @NotEmpty(message = "Please enter user name")
    lateinit var userName : EditText
    @Email(message = "Invalid email address")
    lateinit var eMail : EditText
    /**
     * The min setting requires at least six characters of any kind, whatever the message text
     * says.
     */
    @Password(message = "Please enter 6 digit for password",min = 6)
    lateinit var pwd : EditText
    @ConfirmPassword(message = "Please enter the same password as above")
    lateinit var confirmPassword : EditText
    /**
     * Address and phone carry no annotation; the phone number is checked by hand in
     * onValidationSucceeded.
     */
    lateinit var address : EditText
    lateinit var phoneNo : EditText
    private lateinit var changePhotoBtn : ImageView
    private lateinit var validator: Validator
    private var mCurrentPhotoPath: String = ""
    /**
     * Assigned only in the camera branch of onActivityResult, just before it is read there.
     */
    private lateinit var compressedImageFile: File
    /**
     * Opened on the "data" file in onCreate; a successful registration writes email_user_id and
     * provider into it.
     */
    lateinit var sharedPreferences : SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        validator = Validator(this)
        validator.setValidationListener(this)
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        userName = findViewById(R.id.et_reg_user_name)
        eMail = findViewById(R.id.et_reg_email_name)
        pwd = findViewById(R.id.et_reg_password)
        confirmPassword = findViewById(R.id.et_reg_confirm_pwd)
        address = findViewById(R.id.et_reg_address)
        phoneNo = findViewById(R.id.et_reg_phone_no)
        profileImage = findViewById(R.id.iv_reg_profile_image)
        changePhotoBtn = findViewById(R.id.iv_btn_add_photo)
        // Shows the space view while the soft keyboard is open and removes it from the layout when
        // the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {
                    space.visibility = View.VISIBLE
                } else {
                    space.visibility = View.GONE
                }
            }
        })
        profileImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_profile))
        // The resource id in the tag is the "no photo chosen" marker that registerUser compares
        // against.
        profileImage?.tag = R.drawable.default_profile

        Log.d("Image Drawable:::", profileImage?.tag.toString())
        // Lets "09" be forced in only once for each stretch of non-empty input; emptying the field
        // sets it back to true.
        var isTextStart = true
        phoneNo.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                Log.d("my log","afterText $p0")
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("my log","before $p0")
            }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("my log","onTextChanged $s")
                val noInput = s.toString()
                // Example: typing "5" into an empty field replaces it with "09", and the 5 is
                // dropped. That setText fires this callback again with "09", which starts with 09
                // and changes nothing. Deleting back to "0" leaves it alone because isTextStart is
                // false until the field is emptied.
                if (!(noInput.startsWith("09")) && noInput.isNotEmpty()) {
                    if (isTextStart) {
                        phoneNo.setText("09")
                        // setText leaves the cursor at the start, so it is moved to the end for
                        // further typing.
                        Selection.setSelection(phoneNo.text, phoneNo.text.length)
                        isTextStart = false
                    }
                } else if (noInput.isEmpty())
                    isTextStart = true
            }

        })

        changePhotoBtn.setOnClickListener{
            selectImage()
        }

        save.setOnClickListener {
            avoidDoubleClicks(save)
            // Offline, validation is skipped entirely, so no field errors appear; only the toast
            // does.
            if (!isNetworkAvailable(this@RegisterActivity)) {
                Toast.makeText(this@RegisterActivity, "Can't connect internet connection.", Toast.LENGTH_SHORT).show()
            } else {
                validator.validate()
            }
        }

    }

    private fun onKeyboardShow(activityRootView: NestedScrollView) {
        scrollToBottomWithoutFocusChange(activityRootView)
    }

    /**
     * Scrolls by the gap between the content's bottom edge and the visible bottom. Example: last
     * child bottom 1800, padding 200, scrollY 500, height 1000 gives delta 2000 - 1500 = 500; a
     * negative delta scrolls up.
     */
    private fun scrollToBottomWithoutFocusChange(scrollView: NestedScrollView) {
        val lastChild = scrollView.getChildAt(scrollView.childCount - 1)
        val bottom = lastChild.bottom + scrollView.paddingBottom
        val sy = scrollView.scrollY
        val sh = scrollView.height
        val delta = bottom - (sy + sh)
        scrollView.smoothScrollBy(0, delta)
    }
    private fun selectImage() {
        val take = resources.getString(R.string.take_photo)
        val choose = resources.getString(R.string.choose_photo)
        val cancel = resources.getString(R.string.cancel)
        val options = arrayOf<CharSequence>(take, choose, cancel)
        val builder = AlertDialog.Builder(this@RegisterActivity)
        builder.setTitle(resources.getString(R.string.add_photo))
        // Branches are chosen by comparing label text, so the string resources must be distinct
        // for each option to be reachable.
        builder.setItems(options) { dialog: DialogInterface, item: Int ->
            when {
                options[item] == take -> {
                    cameraIntent()
                }
                options[item] == choose -> {
                    galleryIntent()
                }
                options[item] == cancel -> dialog.dismiss()
            }
        }
        builder.show()
    }

    private fun cameraIntent() {
        // Only asks for permission; the camera itself is started in onRequestPermissionsResult
        // under the same code 11, which onActivityResult also uses.
        ActivityCompat.requestPermissions(this,
            arrayOf(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
    }

    private fun galleryIntent() {
        // Code 22 links this permission request, the picker launch and its result.
        ActivityCompat.requestPermissions(this,
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 22)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled; a cancel is logged and any other code is ignored.
        if(resultCode != Activity.RESULT_CANCELED) {
            Log.d("Uri:::","heck")
            if(resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    11 -> {
                        // A capture intent launched without an output file returns a small
                        // thumbnail Bitmap under the "data" extra.
                        val thumbnail = data?.extras?.get("data") as Bitmap
                        // The thumbnail is saved to the media store to get a Uri, which
                        // MyImageFilePath turns into a file path for Compressor.
                        val path = getImageUri(applicationContext, thumbnail)
                        val image = File(MyImageFilePath.getPath(this,path))
                        try {
                            // Shrinks to fit 320x320 at JPEG quality 75 and writes the result into
                            // the external cache directory; on failure the method returns and the
                            // previous image stays.
                            compressedImageFile = Compressor(this)
                                .setMaxWidth(320)
                                .setMaxHeight(320)
                                .setQuality(75)
                                .setDestinationDirectoryPath(externalCacheDir?.absolutePath)
                                .compressToFile(image)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            return
                        }
                        try {
                            val compressedImageBitmap = BitmapFactory.decodeFile(compressedImageFile.path)
                            profileImage!!.setImageBitmap(compressedImageBitmap)
                            // A null tag tells registerUser that a user photo is now shown.
                            profileImage?.tag = null
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    22 -> {
                        val selectedImage = data?.data
                        // The gallery Uri is shown directly, without compression.
                        profileImage!!.setImageURI(selectedImage)
                        profileImage?.tag = null

                    }
                }
            }
        } else {
            //User cancelled the image capture
            Log.d("Camera Reg::","Error")
        }
    }

    private fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the device gallery under the title "Title" and returns
        // its content Uri as a string.
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; for code 11 that is the CAMERA entry, so the
        // storage result does not decide.
        if (requestCode == 22 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),22)
            }
        }
        if (requestCode == 11 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // If no app can handle image capture, nothing happens and no message is shown.
                if (takePicture.resolveActivity(packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()

                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Log.d("mylog", ex.message)
                    }

                    // The camera returns a thumbnail and is not handed the file, so the file is
                    // deleted again and the camera opens either way.
                    photoFile?.delete()
                    // The result arrives in onActivityResult under code 11.
                    startActivityForResult(takePicture, 11)
                }
            }
        }
    }

    /**
     * Creates an empty file named like JPEG_yyyyMMdd_HHmmss_ followed by a random suffix and .jpg
     * in DCIM/Camera; createTempFile throws IOException if that directory cannot be written.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val imageFile = File.createTempFile(
            imageFileName,
            ".jpg",
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        )
        mCurrentPhotoPath = imageFile.absolutePath
        Log.d("mylog", "mCurrentPhotoPath $mCurrentPhotoPath")
        return imageFile
    }

    /**
     * Called after a successful registration to blank every text field and drop the profileImage
     * reference.
     */
    fun clearUI(){
        profileImage = null
        userName.text.clear()
        eMail.text.clear()
        pwd.text.clear()
        confirmPassword.text.clear()
        address.text.clear()
        phoneNo.text.clear()

    }


    /**
     * Builds the JSON body from the form and sends it asynchronously; the loading dialog passed in
     * is dismissed on success and hidden on error or failure.
     */
    private fun registerUser(dialog: AlertDialog ){
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", userName.text.toString())
            jsonObject.put("email", eMail.text.toString())
            jsonObject.put("password", pwd.text.toString())
            // An avatar is added only when the tag is exactly null; the default id, or any other
            // tag value, sends no avatar.
            if (profileImage?.tag != R.drawable.default_profile)
            {
                // A null tag means a photo was picked or taken
                if (profileImage?.tag == null)
                {
                    val stream = ByteArrayOutputStream()
                    // Reads whatever bitmap is currently displayed, whether it was set by the
                    // camera branch or the gallery branch.
                    val bitmap = (profileImage!!.drawable as BitmapDrawable).bitmap
                    val bitmapResized = getResizedBitmap(bitmap, 150)
                    // The longer side is scaled to 150 px. PNG is lossless, so the 75 quality hint
                    // has no effect. Base64.DEFAULT breaks the output into lines.
                    bitmapResized.compress(Bitmap.CompressFormat.PNG, 75, stream)
                    val byteArray = stream.toByteArray()
                    jsonObject.put("avatar", Base64.encodeToString(byteArray, Base64.DEFAULT))
                }
            }
            jsonObject.put("phone",phoneNo.text.toString())
            jsonObject.put("address",address.text.toString())
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val api = ELearningApi.create(applicationContext)
            api.registerUser(body).enqueue(object :Callback<Register>{
                override fun onResponse(call: Call<Register>, response: Response<Register>) {

                    // On success the screen is swapped for MainActivity with no transition
                    // animation, and the stored session is replaced with the returned token, id
                    // and provider.
                    if (response.isSuccessful){
                        if(dialog.isShowing)
                            dialog.dismiss()
                        startActivity(Intent(this@RegisterActivity,
                                MainActivity::class.java))
                        this@RegisterActivity.finish()
                        overridePendingTransition(0, 0)

                        // The old token is cleared before the new one is stored.
                        Pref(this@RegisterActivity).clearToken()
                        Pref(this@RegisterActivity).setToken(response.body()?.token.toString())

                        sharedPreferences.edit().putInt("email_user_id", response.body()?.id!!).apply()
                        sharedPreferences.edit().putString("provider", response.body()!!.provider).apply()

                        Toast.makeText(this@RegisterActivity,
                                "You have successfully registered and logged in."
                                , Toast.LENGTH_LONG).show()
                        clearUI()

                    }else {

                        if(dialog.isShowing)
                            dialog.hide()
                        // A 500 response is only logged; its error body is still parsed below like
                        // any other error.
                        if (response.raw().code() == 500){
                            Log.d("Server response ", " is failed.")
                        }
                        val gson = GsonBuilder().create()
                        try {
                            // The OkHttp error body can be read once; its error field becomes the
                            // toast text.
                            val errorMessage = gson.fromJson(response.errorBody()!!.string(), ErrorMessage::class.java)
                            Toast.makeText(this@RegisterActivity, errorMessage.error.toString(),
                                    Toast.LENGTH_LONG).show()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }
                    // Runs after both branches to remove the loading cover and re-enable save and
                    // the home button, undoing showLoadingUi.
                    tv_register_loading_cover.visibility = View.GONE
                    pb_register_loading.visibility = View.GONE
                    save.isClickable = true
                    supportActionBar?.setHomeButtonEnabled(true)


                }

                // Called for transport failures such as no connection, not for HTTP error codes.
                override fun onFailure(call: Call<Register>, t: Throwable) {
                    if(dialog.isShowing)
                        dialog.hide()
                    tv_register_loading_cover.visibility = View.GONE
                    pb_register_loading.visibility = View.GONE
                    save.isClickable = true
                    supportActionBar?.setHomeButtonEnabled(true)
                    Toast.makeText(this@RegisterActivity, "Can't connect internet connection.",
                            Toast.LENGTH_SHORT).show()
                }
            })
        } catch (e1: JsonIOException) {
            e1.printStackTrace()
        }
    }
    /**
     * Keeps the aspect ratio and makes the longer side maxSize, enlarging smaller images too.
     * Example: 400x300 has ratio 1.33, giving 150x112. 300x400 has ratio 0.75, giving 112x150. A
     * square takes the else branch and gives 150x150.
     */
    private fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height

        val bitmapRatio = width.toFloat() / height.toFloat()
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }



    override fun onValidationFailed(errors: MutableList<ValidationError>?) {
        // getCollatedErrorMessage joins the messages of every failed rule on a view; text fields
        // show them inline and other views get a toast.
        for (error: ValidationError in errors!!){
            val view = error.view
            val message = error.getCollatedErrorMessage(this@RegisterActivity)
            if(view is EditText){
                view.error = message
            }else{
                Toast.makeText(this@RegisterActivity,message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * An empty phone number is allowed; a non-empty one must pass isValidPhoneNoFormat, otherwise
     * no request is sent and the field shows an error.
     */
    override fun onValidationSucceeded() {
        if (phoneNo.text.toString().isEmpty()){
            // registerUser only enqueues the call, and Retrofit delivers the callback on the main
            // thread, so showLoadingUi always runs before the callback undoes it.
            registerUser(showLoadingDialog(this, "Loading"))
            showLoadingUi()
        }
        else {
            if (isValidPhoneNoFormat(phoneNo.text.toString())){
                registerUser(showLoadingDialog(this,"Logging in"))
                showLoadingUi()
            }else{
                phoneNo.error = getString(R.string.phone_no_format_incorrect)
            }
        }

    }

    /**
     * The cover's visibility doubles as the busy flag that onOptionsItemSelected checks.
     */
    private fun showLoadingUi() {
        tv_register_loading_cover.visibility = View.VISIBLE
        pb_register_loading.visibility = View.VISIBLE
        save.isClickable = false
        supportActionBar?.setHomeButtonEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // The toolbar home button is ignored while a request is in flight; the hardware back
            // key in onKeyDown is not gated this way.
            if (tv_register_loading_cover.visibility != View.VISIBLE)
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The back key is routed through onBackPressed, and the call returns false without passing the
     * event to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed()
            return false  // don't send event to superclass
        }
        return super.onKeyDown(keyCode, event)
    }
}

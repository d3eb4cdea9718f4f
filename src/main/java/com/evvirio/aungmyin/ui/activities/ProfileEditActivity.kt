/*
 * Loads the signed-in user's profile from the server, fills the name, email, phone, address and
 * avatar views, and posts edits back as a JSON body. onCreate reads the cached profile and token
 * from Pref, attaches text watchers and starts setDataUserProfileToEdit, whose callback fills the
 * fields (and so runs the watchers). Watchers write edits into editedUserInfo and raise
 * checkDataChanged. Photo picking runs selectImage, then a permission request,
 * onRequestPermissionsResult, startActivityForResult and onActivityResult, reusing request code 11
 * for the camera and 22 for the gallery, and raises checkProfileImgUpdate. The save item checks
 * both counters before updateUserProfile, which on success caches editedUserInfo and finishes.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.legacy.widget.Space

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyImageFilePath
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getIdTokenFromSP
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.isValidPhoneNoFormat
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.ProfileUpdateStatus
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.google.gson.JsonIOException

import de.hdodenhof.circleimageview.CircleImageView

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileEditActivity : AppCompatActivity() {

    /**
     * Name as returned by the profile fetch, or an empty string when the server sent none; the
     * name and email watchers compare it with "" to decide whether clearing a field resets
     * checkDataChanged.
     */
    var uName: String? = null
    /**
     * Email as returned by the profile fetch, or an empty string when the server sent none.
     */
    var emailName: String? = null
    /**
     * Assigned only in the profile fetch callback; the phone and address watchers read it only
     * when their own field is empty.
     */
    private lateinit var phNo: String
    private lateinit var addrs: String
    /**
     * Read from Pref in onCreate and sent as "Bearer $token" on both the fetch and the update
     * call.
     */
    var token= ""
    /**
     * Taken from the stored id token in onCreate and used as the path argument of editUserProfile.
     */
    private var userId = ""
    private lateinit var changePhotoBtn:  ImageView
    private lateinit var userProfileImage: CircleImageView
    private lateinit var userNameEt: EditText
    private lateinit var emailEt: EditText
    private lateinit var phoneNoEt: EditText
    private lateinit var addressEt: EditText
    private lateinit var changePwdBtn: TextView

    private lateinit var pbProfileEdit: ProgressBar

    /**
     * Absolute path of the last file made by createImageFile.
     */
    private var mCurrentPhotoPath : String =""


    /**
     * While this cover is visible the Up button is ignored; hideLoadingUI hides it.
     */
    private lateinit var profileLoadingCover: RelativeLayout
    /**
     * Body of the last successful profile fetch; the callback reads its fields with !! after this
     * null check.
     */
    private var userInfo: UserProfile? = null
    /**
     * Assigned the same object as userProfile in onCreate (Kotlin assignment does not copy), so
     * watcher edits are visible through both names, and the watchers' comparisons against
     * userProfile see earlier edits.
     */
    private lateinit var editedUserInfo: UserProfile
    private lateinit var userProfile: UserProfile
    /**
     * Raised once per qualifying text change, not per field; the save action goes ahead only when
     * it is above zero or an image was picked.
     */
    private var checkDataChanged = 0
    private lateinit var providerName: String
    /**
     * Output of the last Compressor run; keeps its previous value if a later compression throws.
     */
    private var compressedImageFile: File? = null
    /**
     * Raised each time a picked or captured image is shown; a non-zero value lets saving go ahead
     * even with no text edits and with an empty name.
     */
    private var checkProfileImgUpdate = 0

    private lateinit var menuItem: MenuItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Edit Profile"

        // The !! throws if no profile is cached, so a profile must be stored in Pref before this
        // screen opens.
        userProfile= Pref(this).userProfile!!
        editedUserInfo = userProfile

        token= Pref(applicationContext).token
        // The !! requires the stored id token to carry a user id.
        userId = getIdTokenFromSP(applicationContext).userId!!.toString()


        // The spacer view is shown only while the soft keyboard is open.
        KeyboardVisibilityEvent.setEventListener(this) { isOpen -> findViewById<Space>(R.id.space).visibility = if (isOpen)  View.VISIBLE else View.GONE }

        userProfileImage = findViewById(R.id.iv_user_profile)
        changePhotoBtn = findViewById(R.id.iv_btn_add_photo)
        userNameEt = findViewById(R.id.et_profile_name)
        emailEt = findViewById(R.id.et_email_name)
        phoneNoEt = findViewById(R.id.et_phone_no)
        addressEt = findViewById(R.id.et_address)
        changePwdBtn = findViewById(R.id.btn_change_password)

        pbProfileEdit = findViewById(R.id.pb_profile_edit)
        profileLoadingCover = findViewById(R.id.profile_loading_cover)

        // The placeholder gets its drawable id as a tag; updateUserProfile sends an avatar only
        // when the tag is null, so a non-null tag means nothing to upload.
        userProfileImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.default_profile))
        userProfileImage.tag = R.drawable.default_profile

        // The fetch is asynchronous: its callback runs after onCreate returns, when the watchers
        // below are already attached, so its setText calls pass through them too.
        setDataUserProfileToEdit()



        changePhotoBtn.setOnClickListener {
            selectImage()
        }

        changePwdBtn.setOnClickListener {
            startActivity(Intent(applicationContext, ChangePasswordActivity::class.java))
        }

        // On a non-empty name that differs from userProfile.name, stores it and counts a change;
        // because both names point to one object, typing "An" then "Ann" stores and counts twice.
        // Clearing the field resets the counter only when the server sent no name.
        userNameEt.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (userNameEt.text.toString() != "") {
                    if (userProfile.name != s.toString()){
                        editedUserInfo.name = s.toString()
                        checkDataChanged++
                        userNameEt.error = null
                    }
                }
                else{
                    if (uName == ""){
                        checkDataChanged = 0
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("Name change:", "before")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Name change:", "progress")
            }

        })
        // Counts every non-empty email text, including the one set by the fetch callback; the
        // email is never copied into editedUserInfo and updateUserProfile does not send it.
        emailEt.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (emailEt.text.toString() != "") {
                    checkDataChanged++
                    emailEt.error = null
                }
                else{
                    if (uName == ""){
                        checkDataChanged = 0
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("Name change:", "before")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Name change:", "progress")
            }

        })
        // Same pattern as the name watcher for the phone; on an empty field it reads phNo, which
        // the fetch callback assigns only after setting this field's text.
        phoneNoEt.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Log.d("phone no edit::", s.toString())
                if (phoneNoEt.text.toString() != "") {
                    if (userProfile.phone != s.toString()){
                        editedUserInfo.phone = s.toString()
                        checkDataChanged++
                    }
                }
                else{
                    if (phNo == ""){
                        checkDataChanged = 0
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("Phone no change:", "before")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Phone no change:", "progress")
            }

        })
        // Same pattern for the address; its empty-field case tests phNo, not addrs.
        addressEt.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (addressEt.text.toString() != "") {
                    if (userProfile.address != s.toString()){
                        editedUserInfo.address = s.toString()
                        checkDataChanged++
                    }
                }
                else{
                    if (phNo == ""){
                        checkDataChanged  = 0
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("Address change:", "before")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Address change:", "progress")
            }

        })
    }

    /**
     * Fetches the profile with the bearer token, replaces the cached copy in Pref with the
     * server's, fills the fields and applies provider rules: email locked for facebook, email and
     * google (when an email exists), email hidden for facebook and accountkit, phone locked for
     * accountkit, and the change-password button shown only for email.
     */
    private fun setDataUserProfileToEdit() {
        val loadingDialog = showLoadingDialog(this, "Loading")


        val getUserProfile = ELearningApi.create(this).getUserProfile("Bearer $token")
        getUserProfile.enqueue(object : Callback<UserProfile> {
            override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                // The loading dialog is hidden on both the failure and the response path before
                // anything else.
                loadingDialog.hide()
                loadApiResponseFail(this@ProfileEditActivity, t)
            }

            override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
                loadingDialog.hide()
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        userInfo = response.body()
                        if (userInfo != null){

                            //Dismiss loading dialog.
                            if (loadingDialog.isShowing) {
                                loadingDialog.hide()
                            }

                            supportActionBar?.title = userInfo?.name

                            val pref = Pref(this@ProfileEditActivity)
                            // Only the cache is replaced; userProfile and editedUserInfo still
                            // refer to the object read in onCreate.
                            pref.userProfile = response.body() as UserProfile

                            if (userInfo!!.name != null) {
                                userNameEt.setText(userInfo!!.name)
                                uName = userInfo!!.name
                            }
                            else{
                                uName = ""
                            }

                            if (userInfo!!.email != null){
                                emailEt.setText(userInfo!!.email)
                                emailName = userInfo!!.email
                            }
                            else{
                                emailName = ""
                            }
                            if (userInfo!!.provider == "facebook" || userInfo!!.provider == "email" || userInfo!!.provider == "google") {
                                if (userInfo!!.email != null) {
                                    emailEt.setText(userInfo!!.email)
                                    emailEt.isEnabled = false
                                }
                            }
                            // The !! requires the server to send a provider; a null here throws
                            // inside the callback.
                            providerName = userInfo!!.provider!!

                            if (providerName == "facebook" || providerName == "accountkit") {
                                emailEt.visibility = View.GONE
                            }
                            if (userInfo!!.phone != null) {
                                phoneNoEt.setText(userInfo!!.phone.toString())
                                phNo = userInfo!!.phone.toString()
                            }
                            else{
                                phNo = ""
                            }
                            if (providerName == "accountkit") {
                                phoneNoEt.isEnabled = false
                                phoneNoEt.isFocusable = false
                            }
                            else{
                                phoneNoEt.isEnabled = true
                                phoneNoEt.isFocusable = true
                            }
                            if (userInfo!!.provider == "email") {
                                changePwdBtn.visibility = View.VISIBLE
                            }

                            // Clearing the tag means a later save encodes whatever bitmap is then
                            // shown and sends it as the avatar.
                            if (userInfo!!.avatar != null) {
                                userProfileImage.tag = null
                                GlideApp.with(this@ProfileEditActivity)
                                        .asBitmap()
                                        .centerCrop()
                                        .load(userInfo!!.avatar)
                                        .into(userProfileImage)
                            }
                            if (userInfo!!.address != null) {
                                addressEt.setText(userInfo!!.address)
                                addrs = userInfo!!.address.toString()
                            }
                        }
                    }
                } else if ((response.raw().code() == 500)) {
                    Log.d("Server response ", " is failed.")
                }
                else if ((response.raw().code() == 429)) {
                    Log.d("Server response ", " is failed.")
                }
                else if (response.errorBody() != null){
                    val error = response.errorBody()!!.string()
                    checkTokenExpired(this@ProfileEditActivity, error, response.code())
                }
            }
        })
    }

    /**
     * Options are matched by comparing the clicked item with the resource strings; choosing an
     * option only requests permissions, and the actual launch happens in
     * onRequestPermissionsResult.
     */
    private fun selectImage() {
        val takePhoto = resources.getString(R.string.take_photo)
        val choosePhoto = resources.getString(R.string.choose_photo)
        val cancel = resources.getString(R.string.cancel)

        val items = arrayOf<CharSequence>(takePhoto,choosePhoto, cancel)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.add_photo))
        builder.setItems(items) { dialog, item ->
            if (items[item] == takePhoto) {
                cameraIntent()


            } else if (items[item] == choosePhoto) {
                galleryIntent()

            } else if (items[item] == cancel) {
                dialog.dismiss()
            }
        }
        builder.show()

    }

    /**
     * Asks for camera and write-storage access under request code 11; onRequestPermissionsResult
     * checks only grantResults[0], the camera result.
     */
    private fun cameraIntent() {

        val permissionCamera = Manifest.permission.CAMERA
        val permissionStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        ActivityCompat.requestPermissions(this, arrayOf(permissionCamera, permissionStorage), 11)
    }

    /**
     * Asks for read-storage access under request code 22, which is reused as the activity request
     * code for the picker.
     */
    private fun galleryIntent() {

        val permissionStorage = Manifest.permission.READ_EXTERNAL_STORAGE
        ActivityCompat.requestPermissions(this, arrayOf(permissionStorage), 22)
    }

    /**
     * A denied permission or an empty result array leads to no launch and no message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when {
            requestCode == 22 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 22)
                }
            }
            requestCode == 11 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The intent carries no output URI, so the camera returns its picture as a
                    // bitmap in the "data" extra, which onActivityResult reads; the file from
                    // createImageFile is not handed to it.
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (takePictureIntent.resolveActivity(packageManager) != null) {
                        var photoFile: File? = null
                        try {
                            photoFile = createImageFile()

                        } catch (ex: IOException) {
                            Log.d("mylog", ex.message)
                        }
                        // Launches only when the file could be created, so a storage IOException
                        // silently cancels the capture.
                        if (photoFile != null){
                            startActivityForResult(takePictureIntent,11)
                        }

                    }
                }

            }
        }
    }

    /**
     * Cancelled results are ignored; any exception inside, such as a missing extra or a null path,
     * is caught by the outer catch and only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("Data Intent::", "Result")
        if (resultCode != Activity.RESULT_CANCELED) {
            try {
                Log.d("Uri:::", "heck")
                if (resultCode == Activity.RESULT_OK) {

                    //Take Photo Command
                    if (requestCode == 11) {

                        if (data != null) {

                            // The bitmap is first saved to MediaStore by getImageUri so a file
                            // path can be resolved for Compressor.
                            val bmp = data.extras?.get("data") as Bitmap
                            val tempUri = getImageUri(applicationContext, bmp)
                            val photoFile = File(MyImageFilePath.getPath(this, tempUri))

                            try {
                                // Compressor scales the image to fit 640 by 640 at quality 100 and
                                // writes it into the external cache directory.
                                compressedImageFile = Compressor(this)
                                        .setMaxWidth(640)
                                        .setMaxHeight(640)
                                        .setQuality(100)
                                        .setDestinationDirectoryPath(externalCacheDir?.absolutePath)
                                        .compressToFile(photoFile)

                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            try {
                                // If compression threw, compressedImageFile is null (or still
                                // holds an earlier pick) and the !! throws, which the outer catch
                                // logs.
                                val bitmap = BitmapFactory.decodeFile(compressedImageFile!!.path)

                                GlideApp.with(this)
                                        .asBitmap()
                                        .centerCrop()
                                        .load(bitmap)
                                        .into(userProfileImage)
                                userProfileImage.tag = null
                                checkProfileImgUpdate++

                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                    }
                    //Choose Photo Command
                    if (requestCode == 22) {
                        // Both !! require the picker to return a URI; otherwise the outer catch
                        // handles the exception.
                        val uri = data!!.data!!
                        val file = File(MyImageFilePath.getPath(this, uri))

                        try {
                            compressedImageFile = Compressor(this)
                                    .setMaxWidth(640)
                                    .setMaxHeight(640)
                                    .setQuality(100)
                                    .setDestinationDirectoryPath(externalCacheDir?.absolutePath)
                                    .compressToFile(file)

                            // The shown image is decoded from the content URI, not from the
                            // compressed file; on API N and above it is first rotated by its EXIF
                            // orientation, then scaled so its longer side is 200 pixels.
                            val image = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                userProfileImage.setImageBitmap(getResizedBitmap(rotateImageIfRequired(image, uri), 200))
                                userProfileImage.tag = null
                            } else {
                                userProfileImage.setImageBitmap(getResizedBitmap(image, 200))
                                userProfileImage.tag = null
                            }
                            checkProfileImgUpdate++
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception){
                Log.d("Photo Exception::",e.message)
            }
        }
    }

    /**
     * Reads the EXIF orientation from the content stream and turns the bitmap by 90, 180 or 270
     * degrees to match; any other value, including normal, undefined and the flip orientations,
     * returns the input unchanged. onActivityResult calls it only on API N and above.
     */
    @Throws(IOException::class)
    private fun rotateImageIfRequired(img: Bitmap, selectedImage: Uri): Bitmap {

        val input = contentResolver.openInputStream(selectedImage)
        val ei: ExifInterface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ExifInterface(input!!) else TODO("VERSION.SDK_INT < N")
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
            else -> img
        }
    }

    /**
     * Builds a new rotated bitmap and recycles the source, so callers must use only the returned
     * bitmap afterwards.
     */
    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        img.recycle()
        return rotatedImg
    }

    //For Photo Taking
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera")
        if (!storageDir.exists()) storageDir.mkdirs()
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        )

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_done_item, menu)
        // The item is kept so hideLoadingUI can re-enable it. Calling hideLoadingUI before the
        // menu is inflated throws UninitializedPropertyAccessException.
        menuItem = menu?.findItem(R.id.nav_save)!!
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every branch falls through to the super call, so the return value is always the base
     * class's. The Up button is ignored while the loading cover is visible.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                if (profileLoadingCover.visibility == View.GONE)
                    onBackPressed()
            }
            R.id.nav_save ->{

                val isConnected = isNetworkAvailable(this)
                if (!isConnected) {
                    val noInternetMsg = MmUtils(this).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
                    Toast.makeText(this, noInternetMsg, Toast.LENGTH_SHORT).show()

                } else {
                    // Saving needs a text change or an image change; with neither, only a toast is
                    // shown.
                    if ((checkDataChanged <= 0) && (checkProfileImgUpdate == 0)) {
                        Toast.makeText(this, "No data to change.", Toast.LENGTH_SHORT).show()
                    } else {
                        // An empty name blocks saving only when no image was picked; with a new
                        // photo and a cleared name the request is sent with an empty name.
                        if(userNameEt.text.toString() == "" && checkProfileImgUpdate == 0){
                            userNameEt.setError("User Name is not Empty.")
                        }
                        else {
                            // The phone number is checked for format only when non-empty; an empty
                            // number is sent as an empty string.
                            if (phoneNoEt.text.toString().isNotEmpty()) {
                                if (isValidPhoneNoFormat(phoneNoEt.text.toString())) {
                                    updateUserProfile(showLoadingDialog(this, "Loading"))
                                } else {
                                    phoneNoEt.setError(getString(R.string.phone_no_format_incorrect), null)
                                }
                            } else {
                                updateUserProfile(showLoadingDialog(this, "Loading"))
                            }
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the bitmap in MediaStore under the title "Title" and returns the content URI string
     * it reports; the JPEG written into bytes is not used afterwards.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Builds a JSON body with name, phone, address and, when the image tag is null, a Base64 PNG
     * avatar, then posts it with the user id and bearer token. On success it caches editedUserInfo
     * in Pref (which carries no avatar) and finishes; on failure it restores the editing UI.
     */
    private fun updateUserProfile(loadingDialog: AlertDialog) {
        val userDetails = JSONObject()

        try {
            userDetails.put("name", userNameEt.text.toString())
            userDetails.put("phone", phoneNoEt.text.toString())
            val edit_userProfileTag = userProfileImage.tag      //get Tag from ImageView to check image
            // The first test is covered by the second, so the avatar is skipped whenever the tag
            // is non-null and encoded only when it is null.
            if (edit_userProfileTag == R.drawable.default_profile || edit_userProfileTag != null) {
                Log.d("NoSaveDrawable:::", userProfileImage.tag.toString())
            } else {
                Log.d("SaveDrawable:::", "true")
                val stream = ByteArrayOutputStream()
                val image = (userProfileImage.drawable as BitmapDrawable).bitmap
                // The avatar is re-scaled so its longer side is 200 pixels; Base64.DEFAULT wraps
                // its output with line breaks, which JSONObject escapes in the body.
                getResizedBitmap(image, 200).compress(Bitmap.CompressFormat.PNG, 100, stream)

                val imageInByte = stream.toByteArray()
                val avatarBase64 = Base64.encodeToString(imageInByte, Base64.DEFAULT)
                userDetails.put("avatar", avatarBase64)
            }
            userDetails.put("address", addressEt.text.toString())
            val userPost : RequestBody =
                    RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            userDetails.toString())

            //send update user profile information to server
            val editUserProfile = ELearningApi.create(applicationContext).editUserProfile(userId, userPost, "Bearer $token")
            editUserProfile.enqueue(object : Callback<ProfileUpdateStatus> {
                override fun onFailure(call: Call<ProfileUpdateStatus>, t: Throwable) {
                    loadingDialog.hide()
                    hideLoadingUI()
                    // A "timeout" message or no network gives a plain toast; other failures go to
                    // loadApiResponseFail.
                    if (t.message == "timeout" || !isNetworkAvailable(this@ProfileEditActivity)) {
                        Toast.makeText(this@ProfileEditActivity, "Can't connect internet connection.", Toast.LENGTH_SHORT).show()
                    } else {
                        loadApiResponseFail(this@ProfileEditActivity, t)
                    }
                }
                override fun onResponse(call: Call<ProfileUpdateStatus>, response: Response<ProfileUpdateStatus>) {
                    if (response.isSuccessful) {

                        //Dismiss loading Dialog.
                        if (loadingDialog.isShowing)
                            loadingDialog.hide()

                        // Reads the launching intent; the empty result intent is set only when the
                        // caller passed an "edit" extra, so a caller without it gets the default
                        // result.
                        if (intent.hasExtra("edit")){
                            val intent = Intent()
                            setResult(Activity.RESULT_OK,intent)
                        }

                        val prefTemp = Pref(this@ProfileEditActivity)
                        prefTemp.userProfile = editedUserInfo
                        finish()
                    }
                    else{
                        loadingDialog.hide()
                        hideLoadingUI()
                        if ((response.raw().code() == 500)) {
                            Log.d("Server response ", " is failed.")
                        }
                        else if ((response.raw().code() == 429)) {
                            Log.d("Server response ", " is failed.")
                        }
                        else if (response.errorBody() != null){
                            val error = response.errorBody()!!.string()
                            checkTokenExpired(this@ProfileEditActivity, error, response.code())
                        }
                    }
                }
            })
        } catch (e: JsonIOException) {
            e.printStackTrace()
        }
    }

    //Restore UI for editing.
    private fun hideLoadingUI(){
        //Hide protect view and progress bar.
        profileLoadingCover.visibility = View.GONE
        pbProfileEdit.visibility = View.GONE
        //Enable change password.
        changePwdBtn.isEnabled = true
        //Enable change photo.
        changePhotoBtn.isEnabled = true
        //Enable done action.
        menuItem.isEnabled = true
    }

    //scale image to fit within maxSize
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


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The back key is routed to onBackPressed and reported as not handled by returning false;
     * other keys go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}

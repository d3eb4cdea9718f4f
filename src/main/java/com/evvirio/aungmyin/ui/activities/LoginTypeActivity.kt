/*
 * Lets the user pick a login type from a server-supplied list, then saves that choice and moves on
 * to PrivacyPolicyActivity. onCreate reads an optional device_data extra, sets the language icon
 * from the stored preference, and starts the login-type request. When the list arrives, the
 * heading, the Go Home button and the RecyclerView are shown. A row tap stores the choice in
 * selectedTypeId, and the button handler reads that field and passes it to setLoginType. The
 * language icon flips the stored language and restarts the activity with its own intent, so every
 * text is converted again.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.UserTypeAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebugLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.sharePreference
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.DeviceData
import com.evvirio.aungmyin.viewobjects.LoginType
import com.evvirio.aungmyin.viewobjects.LoginTypes
import com.evvirio.aungmyin.viewobjects.UserProfile

import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class LoginTypeActivity : AppCompatActivity() {

    /**
     * Assigned only in checkLoginUser; being lateinit, it must be set there before anything reads
     * it.
     */
    private lateinit var token  : String
    /**
     * Stays null when the activity starts without a device_data extra, and is passed on unchanged
     * to the next screen.
     */
    private var deviceData: DeviceData? = null
    private lateinit var userTypeAdapter: UserTypeAdapter
    private lateinit var mutableList: MutableList<LoginType>
    /**
     * Zero means nothing is chosen yet, and the Go Home handler refuses to submit it. Row taps and
     * createButton's image taps overwrite it.
     */
    var selectedTypeId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_type)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion depends on setSupportActionBar having run just above.
        supportActionBar!!.title = ""

        getIntentData()
        checkLanguage()

        val ivChangeLanguage = findViewById<AppCompatImageView>(R.id.ivChangeLanguage)
        ivChangeLanguage.setOnClickListener {
            changeLanguage()
        }

        // The request runs asynchronously. The heading, button and list stay hidden until onNext
        // shows them.
        getLoginType()


    }

    private fun getIntentData(){
        intent.extras?.run {
            if (intent.hasExtra("device_data")) {
                // The cast throws if the extra exists but is not a DeviceData.
                deviceData = this.get("device_data") as DeviceData
            }
        }
    }

    private fun getLoginType(){
        // The request is subscribed on the io scheduler and observed on the main thread, so every
        // callback below can touch views directly.
        ELearningApi.create(this@LoginTypeActivity)
            .getLoginType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<LoginTypes> {
                override fun onComplete() {
                    DebugLog().i("complete")
                }

                override fun onSubscribe(d: Disposable) {
                    DebugLog().i("$d")
                }

                override fun onNext(loginTypes: LoginTypes) {
                    val pb = findViewById<ProgressBar>(R.id.pbLoading)
                    pb.visibility = View.GONE
                    val mmUtil = MmUtils(this@LoginTypeActivity)
                    // A null list throws here. An empty list removes the progress bar but leaves
                    // the heading, button and list hidden.
                    if (loginTypes.loginTypeList!!.isNotEmpty()) {
                        val chooseLoginType = findViewById<TextView>(R.id.tvChooseLoginType)
                        chooseLoginType.visibility = View.VISIBLE
                        // convert receives the Myanmar string first and the English string second,
                        // the same order createButton uses.
                        chooseLoginType.text =
                            mmUtil.convert(getString(R.string.choose_login_type_mm),getString(R.string.choose_login_type))
                        val goHome = findViewById<Button>(R.id.btnGoHome)
                        goHome.visibility = View.VISIBLE
                        goHome.text = mmUtil.convert(getString(R.string.go_home_mm),getString(R.string.go_home_en))
                        // The Kotlin cast throws ClassCastException if the parsed list is not an
                        // ArrayList.
                        setupRecycler(loginTypes.loginTypeList as ArrayList<LoginType>)


                        val goHomeButton = findViewById<Button>(R.id.btnGoHome)
                        goHomeButton.setOnClickListener {
                            // The field is read when the button is clicked, not when it is set up,
                            // so the most recent row tap is the one submitted.
                            if (selectedTypeId == 0) {
                                Toast.makeText(this@LoginTypeActivity, "Please Select Login Type",
                                    Toast.LENGTH_LONG).show()
                            } else {
                                setLoginType(selectedTypeId)
                            }
                        }
                    }
                }

                // Only the progress bar is hidden and a toast is shown. Nothing runs getLoginType
                // again, so the list stays empty.
                override fun onError(e: Throwable) {
                    DebugLog().i(e.localizedMessage)
                    findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                    Toast.makeText(this@LoginTypeActivity, "Could not load login types. Please try again.",
                        Toast.LENGTH_LONG).show()
                }
            })
    }



    private fun checkLanguage() {
        // Any value other than "Myanmar", including a missing key (default ""), takes the else
        // branch. Myanmar shows the language_en drawable; everything else shows language_mm.
        if (sharePreference(this@LoginTypeActivity).getString("language", "") == "Myanmar") {
            val ivChangeLanguage = findViewById<AppCompatImageView>(R.id.ivChangeLanguage)
            ivChangeLanguage.setImageDrawable(this@LoginTypeActivity.getDrawable(R.drawable.language_en))
        } else {
            val ivChangeLanguage = findViewById<AppCompatImageView>(R.id.ivChangeLanguage)
            ivChangeLanguage.setImageDrawable(this@LoginTypeActivity.getDrawable(R.drawable.language_mm))
        }
    }

    /**
     * With a non-empty saved token, this finishes the activity and opens LoginActivity. The
     * zero-argument transitions on both sides suppress the close and open animations. An empty
     * token leaves the screen as it is.
     */
    private fun checkLoginUser() {
        token = Pref(this@LoginTypeActivity).token
        if (token != "") {
            val intent = Intent(this@LoginTypeActivity, LoginActivity::class.java)
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }


    /**
     * Appends an image and a label for one login type to loginTypeMain. A null id or nameEn throws
     * at its non-null assertion.
     */
    private fun createButton(it: LoginType, mmUtil: MmUtils) {

        // layout parameters for the button and text view that i am creating
        val imageView = ImageView(this@LoginTypeActivity)
        imageView.setImageDrawable(ContextCompat.getDrawable(this@LoginTypeActivity,R.drawable.profile))
        imageView.setBackgroundResource(R.drawable.bg_circle_unselect)
        // The view id is the login type id, so the click handler can read the selection straight
        // from v.id.
        imageView.id = it.id!!

        val textView = TextView(this@LoginTypeActivity)
        textView.text = mmUtil.convert(it.nameMm,it.nameEn!!)
        textView.setTextColor(
            ContextCompat.getColor(
                this@LoginTypeActivity,
                R.color.card_border_color
            )
        )
        textView.gravity = Gravity.CENTER_HORIZONTAL

        // Tapping marks this image as selected but does not reset images tapped earlier, so
        // several can look selected at once while only the last id is kept.
        imageView.setOnClickListener { v ->
            selectedTypeId = v.id
            imageView.setBackgroundResource(R.drawable.bg_circle_select)
            textView.setTextColor(ContextCompat.getColor(this@LoginTypeActivity,R.color.category_title))
        }

        //define width and height
        val imgParams =
            LinearLayout.LayoutParams(250, 250)

        // Both parameter objects take raw pixel sizes, not dp values.
        val textParams =
            LinearLayout.LayoutParams(180, 180)

        //define margin for the button and text view
        imgParams.setMargins(0, 8, 0, 8)
        textParams.setMargins(0, 8, 0, 48)
        imageView.layoutParams = imgParams
        imageView.setPadding(36, 36, 36, 36)
        textView.layoutParams = textParams

        /**
         * Add both the button and the text view in
         * the platform layout area which was already there
         * in the xml layout
         */

        findViewById<LinearLayout>(R.id.loginTypeMain).addView(imageView)
        findViewById<LinearLayout>(R.id.loginTypeMain).addView(textView)
    }

    fun fromHtml(html: String): Spanned {
        // API 24 and later need an explicit flag. FROM_HTML_MODE_LEGACY keeps the output of the
        // older single-argument call used below.
        val result: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        return result
    }

    /**
     * Posts the chosen id as JSON with the saved bearer token. On success it opens
     * PrivacyPolicyActivity and closes this screen. For example, loginId 3 sends the body
     * {"usertype_id":3}.
     */
    fun setLoginType(loginId: Int) {
        var navIntent: Intent? = null

        val dialog = this@LoginTypeActivity.showLoadingDialog("Loading")

        val jsonObject = JSONObject()
        jsonObject.put("usertype_id",loginId)

        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )

        ELearningApi.create(this@LoginTypeActivity)
            .setLoginType(requestBody, "Bearer " + Pref(this@LoginTypeActivity).token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserProfile> {
                override fun onComplete() {
                    DebugLog().i("complete")
                }

                override fun onSubscribe(d: Disposable) {
                    DebugLog().i("$d")
                }

                override fun onNext(userProfile: UserProfile) {
                    // The isShowing check keeps dismiss from running on a dialog that is already
                    // closed.
                    if (dialog.isShowing)
                        dialog.dismiss()

                    navIntent =




                    Intent(
                            this@LoginTypeActivity,
                            PrivacyPolicyActivity::class.java
                        )


                    navIntent!!.putExtra("login_success",true)
                    // deviceData is forwarded even when it is null, so the next screen receives
                    // the same extra this one got.
                    navIntent!!.putExtra("device_data",deviceData)


                    this@LoginTypeActivity.startActivity(navIntent)
                    // Finishing this activity keeps the back button from returning to it after a
                    // successful save.
                    this@LoginTypeActivity.finish()
                }

                override fun onError(e: Throwable) {
                    DebugLog().i(e.localizedMessage)
                    // The selection survives a failure, so the user can tap Go Home again without
                    // choosing again.
                    if (dialog.isShowing)
                        dialog.dismiss()
                    Toast.makeText(this@LoginTypeActivity, "Could not save login type. Please try again.",
                        Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun changeLanguage() {
        // The read goes through sharePreference's "language" key and the write through
        // Pref.language. The toggle works only if both refer to the same stored value.
        if (sharePreference(this@LoginTypeActivity).getString("language", "") == "Myanmar") {
            Pref(this@LoginTypeActivity).language = "English"

            // Restarting with the activity's own intent keeps the device_data extra, and onCreate
            // rebuilds the icon and every converted text.
            val intent = intent
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            Pref(this@LoginTypeActivity).language = "Myanmar"

            val intent = intent
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Wires the list to the RecyclerView with a click listener that allows one selection at a
     * time. Nested scrolling is turned off both on the view and through ViewCompat.
     */
    fun setupRecycler(list:ArrayList<LoginType>) {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@LoginTypeActivity)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.recyclerView), false)
        mutableList = ArrayList()
        // The empty ArrayList is replaced at once. The adapter and listener work on the caller's
        // own list object.
        mutableList = list

        val listener = object : MyRecyclerViewRowClickListener {
            override fun onRowClicked(position: Int) {

                // Every flag is cleared before one is set, so exactly one row is marked. For
                // example, tapping position 2 after position 0 leaves only position 2 true.
                mutableList.forEach {
                    it.isSelected = false
                }
                mutableList[position].isSelected = true

                val data = mutableList[position]
                // A null id becomes 0, which the Go Home handler treats as no selection.
                selectedTypeId = data.id ?: 0
                userTypeAdapter.notifyDataChanged()
            }
        }

        // The listener only reads userTypeAdapter when a row is tapped, and taps can only happen
        // after this assignment.
        userTypeAdapter = UserTypeAdapter(mutableList,listener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userTypeAdapter
    }




}

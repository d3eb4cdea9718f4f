/*
 * Shows the signed-in learner's profile screen: it inflates the layout, binds views and links,
 * then on every resume fetches the user profile and fills in id, name, subscription date and code
 * number, switching between the progress bar, the content and the error frame. Screen actions
 * either open other activities, or store a language and restart the host activity, or go over the
 * network. Logout clears preferences, downloaded video files and the download database before
 * opening login. Coupon redemption encrypts the typed code and passes it to ProfilePresenter,
 * which answers through the ProfileMvpView methods. Reloads detach and re-attach this fragment,
 * which rebuilds the view and runs onResume's fetch again.
 */
package com.evvirio.aungmyin.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.controllers.ProfilePresenter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.CertificateListActivity
import com.evvirio.aungmyin.ui.activities.FaqActivity
import com.evvirio.aungmyin.ui.activities.FavoriteActivity
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.ui.activities.ProfileEditActivity
import com.evvirio.aungmyin.ui.activities.RecentlyPlayActivity
import com.evvirio.aungmyin.ui.activities.SubscriptPaymentActivity
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getEnglishLanguageText
import com.evvirio.aungmyin.utils.getMyanmarLanguageText
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.encryption.CouponCodeEncrypt
import com.evvirio.aungmyin.view.ProfileMvpView
import com.evvirio.aungmyin.viewobjects.CouponCodeResponse
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.DeviceData
import com.evvirio.aungmyin.viewobjects.Logout
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonIOException

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the profile screen, as the ProfileMvpView that ProfilePresenter reports to, and as the
 * click listener for the coupon top-up row only.
 */
class UserProfileFragment : Fragment(),View.OnClickListener,ProfileMvpView {

    private val tagName = "UserProfileFragment"

    /**
     * Built on first use from context!!, so the first access must happen while the fragment is
     * attached; only sendCouponCodeToServer reads it.
     */
    private val apiService: ELearningApi by lazy {
        ELearningApi.create(context!!)
    }
    /**
     * Read in onResume to decide whether the subscription date is reformatted with a Myanmar month
     * name.
     */
    internal val preference: Pref by lazy {
        Pref(requireContext())
    }
    private val mmUtils: MmUtils by lazy {
        MmUtils(context!!)
    }

    /**
     * First touched in onAttach after super.onAttach, so activity!! is already set when the
     * presenter is built.
     */
    private val presenter:ProfilePresenter by lazy {
        ProfilePresenter(activity!!)
    }

    private lateinit var mView: View
    private lateinit var mainView: View
    private lateinit var editProfileBtn: TextView
    private lateinit var recentPlayBtn: TextView
    private lateinit var favoriteBtn: TextView
    private lateinit var faqBtn: TextView
    private lateinit var logoutBtn: TextView
    private lateinit var certificateBtn:TextView
    private lateinit var topUpCouponBtn:TextView
    private lateinit var bankInfoBtn:TextView
    private lateinit var languageBtn:TextView
    /**
     * Stays null unless the host activity's intent carries a "device_data" extra; in that case the
     * device fields of the logout body are built from null.
     */
    private var deviceData:DeviceData? = null
    private lateinit var retryBtn: AppCompatButton
    private lateinit var userPackageNameTv:AppCompatTextView

    /**
     * Set only in initializeComponents, so each request made after onCreateView uses the token
     * that Pref held when the view was last built.
     */
    private lateinit var token: String
    lateinit var userProfileIv: ImageView
    lateinit var userIdTv: TextView
    lateinit var userNameTv: TextView
    lateinit var subscribeBtn: Button
    lateinit var orTv:TextView
    lateinit var buyCourseBtn: Button
    lateinit var expireBtn: TextView
    /**
     * Holds the last successfully loaded profile, and is null until then; it is passed as the
     * "user_info" extra to ProfileEditActivity from both the edit row and the menu item.
     */
    var userInfo:UserProfile? = null
    lateinit var progress: ProgressBar
    lateinit var errorFrame: RelativeLayout
    /**
     * Stays 0 until a profile load succeeds; logout sends it as a string id.
     */
    internal var userId: Int = 0
    internal var userName: String? = null
    internal lateinit var loadingDialog: AppCompatDialog
    internal lateinit var phoneNoTv: TextView
    internal lateinit var subscriptionDateTv: TextView
    /**
     * Receives LOADED or FAILED from the request callbacks through postValue; it is created fresh
     * in initializeComponents each time the view is built.
     */
    lateinit var mDataLoadState: MutableLiveData<DataLoadState>
    internal lateinit var lblSubscribeDate:TextView
    internal lateinit var lblSubscribePhone:TextView
    internal lateinit var userProfileMainLayout:ConstraintLayout



    /**
     * Hides the action bar title and enables the options menu, then inflates without attaching,
     * because the fragment manager adds the returned view itself. Views are bound before the view
     * is returned, so onResume can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        setHasOptionsMenu(true)
        mainView = inflater.inflate(R.layout.fragment_user_profile,container,false)
        initializeComponents()
        mView = mainView
        return mainView
    }

    /**
     * Attaches this fragment to the presenter so that coupon results come back through
     * showCouponCodeSuccess and the loading callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter.attachView(this)
    }
    /**
     * Posts a JSON body with the user id and device id, brand and model, using the bearer token.
     * On success it signs out of LoginManager, clears the current AccessToken and the preferences,
     * deletes downloads and opens LoginActivity. finishAffinity removes the signed-in task, so
     * Back cannot return to it. Other responses only log the failure or hand the body to
     * checkTokenExpired.
     */
    private fun logout(mContext: Context){
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id",userId.toString())
            jsonObject.put("device_id",deviceData?.id)
            jsonObject.put("device_brand",deviceData?.brand)
            jsonObject.put("device_model",deviceData?.model)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val logoutApi = ELearningApi.create(mContext).logOut(body, "Bearer $token")
            showLoadingUi()
            logoutApi.enqueue(object:Callback<Logout>{
                // When the device is offline only a toast is shown; any other failure posts
                // FAILED, and the screen itself stays unchanged.
                override fun onFailure(call: Call<Logout>, t: Throwable) {
                    if (!activity?.applicationContext!!.isNetworkAvailable()) {
                        Toast.makeText(activity?.applicationContext, "Can't connection internet Connection", Toast.LENGTH_SHORT)
                            .show()
                    }else{
                        mDataLoadState.postValue(DataLoadState.FAILED)
                    }
                }
                override fun onResponse(call: Call<Logout>, response: Response<Logout>) {
                    if(response.isSuccessful){
                        userProfileMainLayout.visibility = View.GONE
                        progress.visibility = View.VISIBLE
                        LoginManager.getInstance().logOut()
                        AccessToken.setCurrentAccessToken(null)
                        // clearAll wipes every preference, so the else branch writes notifications
                        // back as "subscribe" afterward; an empty value stays cleared.
                        if (Pref(activity!!).notifications == ""){
                            Pref(activity!!).clearAll()
                        }else{
                            Pref(activity!!).clearAll()
                            Pref(activity!!).notifications = "subscribe"
                        }
                        // Runs before LoginActivity starts and before finishAffinity, while
                        // activity and context are still available for the file path and the
                        // ViewModel.
                        deleteAllDownloadVideos()
                        val intent  = Intent(activity?.applicationContext,LoginActivity::class.java)
                        startActivity(intent)
                        activity?.finishAffinity()

                    }else{
                       // A 500 status is only logged. Any other error hands its body text and
                       // status code to checkTokenExpired; the body is read once, with string().
                       if( response.raw().code() == 500){
                           Log.d("Server response::","failed")
                       }else{
                           if(response.errorBody() != null){
                               val errMsg = response.errorBody()!!.string()
                               checkTokenExpired(activity!!, errMsg, response.code())
                           }
                       }
                    }
                }

            })

        }catch (e: JsonIOException){
            e.printStackTrace()
        }
    }

    /**
     * Deletes each direct entry of filesDir/documents/data and then the directory itself.
     * File.delete returns false instead of throwing, so the log line reports whether the directory
     * still exists. Download records are then cleared through the ViewModel.
     */
    private fun deleteAllDownloadVideos(){
        val parentPath = context!!.filesDir
        val vDir = File(parentPath,"documents/data")
        if (vDir.exists()){

            if (vDir.isDirectory){
                val subFiles = vDir.listFiles()
                for (file in subFiles){
                    file.delete()
                }
            }
            vDir.delete()
            Log.d("DeleteDownloadPath::",vDir.exists().toString())
        }
        val application = activity!!.application
        // ViewModelProviders.of(this, …) scopes the ViewModel to this fragment and builds it with
        // the application through the factory.
        val viewModel = ViewModelProviders.of(this,DownloadVideoViewModelFactory(application)).get(DownloadVideoViewModel::class.java)
        viewModel.deleteAllDownloadVideos()
    }


    /**
     * The isInitialized check is needed because loadingDialog is lateinit. A dialog that is still
     * showing is dismissed before a new one is assigned, so the field never drops a visible
     * dialog.
     */
    override fun showLoading() {
        if (::loadingDialog.isInitialized){
            if (loadingDialog.isShowing){
                hideLoading()
            }
        }
        loadingDialog = MyDialogUty.showLoadingDialog(context!!)
    }

    /**
     * Requires showLoading to have run at least once; otherwise reading the lateinit loadingDialog
     * throws.
     */
    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * Clears the package-exist flag in Pref each time this fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Pref(context!!).clearPackageExist()
    }

    /**
     * Runs on every resume, including after each detach/attach reload and after returning from
     * ProfileEditActivity, so the screen shows the server's current profile. The local profile
     * LiveData is only assigned and has no observer here.
     */
    override fun onResume() {
        super.onResume()
        val user = ELearningApi.create(this.context!!).getUserProfile("Bearer $token")
        val profile= MutableLiveData<UserProfile>()
        user.enqueue(object : Callback<UserProfile> {
            override fun onFailure(call: Call<UserProfile>, t: Throwable) {

                // Both branches show the error frame with the retry button; only an online failure
                // also posts FAILED.
                if (!activity?.applicationContext!!.isNetworkAvailable()) {
                    progress.visibility = View.GONE
                    errorFrame.visibility = View.VISIBLE
                }else{
                    mDataLoadState.postValue(DataLoadState.FAILED)
                    progress.visibility = View.GONE
                    errorFrame.visibility = View.VISIBLE
                }
            }

            override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
                if (response.isSuccessful){
                    // A successful response is assumed to carry a body and an id, because both are
                    // forced with !!.
                    val data = response.body()!!
                    profile.value = data
                    userInfo = data
                    userIdTv.text = data.id.toString()
                    userNameTv.text = data.name
                    userId = data.id!!
                    userName = data.name

                    val date = data.subscription
                    // A null or empty value, or one containing the text "null" such as "null",
                    // counts as no subscription and switches the screen to the subscribe button.
                    if (date.isNullOrEmpty() || date.contains("null")){
                        subscriptPackage()
                    }else{
                        // subscription date arrives as yyyy-MM-dd
                        val dateParts = date.split("-")
                        // Only a value with exactly three dash-separated parts is rearranged, into
                        // day, month name from convertMonthText, then year; month "07" picks the
                        // seventh name. Every other value is shown unchanged.
                        if (preference.language == "Myanmar" && dateParts.size == 3){
                            subscriptionDateTv.text = "${dateParts[2]} ${convertMonthText(dateParts[1])} ${dateParts[0]}"
                        }else{
                            subscriptionDateTv.text = date
                        }
                        changeUiForSubscriberDateShowing()
                    }
                    // The phone row is revealed only for a non-empty code_no. Because it runs
                    // after the date branch, its constraint change is applied last.
                    if (!data.code_no.isNullOrEmpty()){
                        phoneNoTv.text = data.code_no
                        changeUiForPhoneShowing()
                    }
                    mDataLoadState.postValue(DataLoadState.LOADED)
                    progress.visibility = View.GONE
                    userProfileMainLayout.visibility = View.VISIBLE

                }else{
                    // A 500 status swaps the progress bar for the error frame. Other errors go to
                    // checkTokenExpired and leave the progress bar visible.
                    if (response.raw().code() == 500){
                        mDataLoadState.postValue(DataLoadState.FAILED)
                        progress.visibility = View.GONE
                        errorFrame.visibility = View.VISIBLE
                    }else{
                        if(response.errorBody() != null){
                            val errMsg = response.errorBody()!!.string()
                            checkTokenExpired(activity!!, errMsg, response.code())
                        }
                    }
                }
            }
        })

    }

    /**
     * Reveals the date row, then clones the layout's current constraints and pins the top of
     * view_sp to the bottom of tv_subscript_date, so the separator sits under the new row. view!!
     * requires the view to exist, which holds inside onResume's callback while the fragment is
     * attached.
     */
    internal fun changeUiForSubscriberDateShowing(){
        subscriptionDateTv.visibility = View.VISIBLE
        lblSubscribeDate.visibility = View.VISIBLE

        val c = ConstraintSet()
        c.clone(userProfileMainLayout)
        c.connect(R.id.view_sp,ConstraintSet.TOP,R.id.tv_subscript_date,ConstraintSet.BOTTOM,0)
        c.applyTo(userProfileMainLayout)

        val param = view!!.findViewById<View>(R.id.view_sp).layoutParams as ConstraintLayout.LayoutParams
        // A layout margin is set in pixels, so 16 here is 16 px, not 16 dp.
        param.topMargin = 16
        view!!.findViewById<View>(R.id.view_sp).layoutParams  = param

    }

    /**
     * Works like changeUiForSubscriberDateShowing, but anchors view_sp under tv_user_phone_no.
     * When both rows are shown, this call comes second, so the separator ends up below the phone
     * row.
     */
    internal fun changeUiForPhoneShowing(){
        phoneNoTv.visibility = View.VISIBLE
        lblSubscribePhone.visibility = View.VISIBLE

        val c = ConstraintSet()
        c.clone(userProfileMainLayout)
        c.connect(R.id.view_sp,ConstraintSet.TOP,R.id.tv_user_phone_no,ConstraintSet.BOTTOM,0)
        c.applyTo(userProfileMainLayout)

        val param = view!!.findViewById<View>(R.id.view_sp).layoutParams as ConstraintLayout.LayoutParams
        param.topMargin = 16
        view!!.findViewById<View>(R.id.view_sp).layoutParams  = param
    }

    /**
     * Detaching and re-attaching rebuilds this fragment's view and runs onResume again, which
     * reloads the profile.
     */
    internal fun refreshSubscribeApprove(){
        fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commit()
    }

    /**
     * Matches only the exact two-digit strings "01" to "12"; any other input, such as "1" or "13",
     * returns an empty string, which leaves a blank between day and year.
     */
    internal fun convertMonthText(monthStr: String): String {
        return when (monthStr) {
            "01" -> "ဇန်နဝါရီ"
            "02" -> "ဖေဖော်ဝါရီ"
            "03" -> "မတ်"
            "04" -> "ဧပြီ"
            "05" -> "မေ"
            "06" -> "ဇွန်"
            "07" -> "ဇူလိုင်"
            "08" -> "သြဂုတ်"
            "09" -> "စက်တင်ဘာ"
            "10" -> "အောက်တိုဘာ"
            "11" -> "နိုဝင်ဘာ"
            "12" -> "ဒီဇင်ဘာ"
            else -> ""
        }
    }

    /**
     * expireBtn is made INVISIBLE, so it keeps its space, while the date row is GONE. The
     * subscribe button opens PackageActivity tagged with "subscript_from" = "profile".
     */
    internal fun subscriptPackage(){
        expireBtn.visibility = View.INVISIBLE
        subscribeBtn.visibility = View.VISIBLE
        subscriptionDateTv.visibility = View.GONE
        lblSubscribeDate.visibility = View.GONE

        subscribeBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,PackageActivity::class.java)
            intent.putExtra("subscript_from","profile")
            startActivity(intent)
        }
    }
    /**
     * Builds a non-cancelable dialog, so only its two buttons close it. Each label passes a
     * Myanmar and an English resource to mmUtils.convert, and the typed code is trimmed before it
     * is checked.
     */
    private fun showRedeemDialog() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.redeem_fill_layout)
        dialog.setCancelable(false)

        val tv = dialog.findViewById<TextView>(R.id.tv)
        val cancelBtn = dialog.findViewById<Button>(R.id.cancel_btn)
        val fillBtn = dialog.findViewById<Button>(R.id.redeem_btn)
        val edRedeemFill = dialog.findViewById<EditText>(R.id.redeem_ed)
        val tilEdRedeem: TextInputLayout = dialog.findViewById(R.id.textInputLayout)

        cancelBtn.text = mmUtils.convert(context!!.getString(R.string.fill_cancel_dinger_mm),context!!.getString(R.string.fill_cancel_dinger_en))
        fillBtn.text = mmUtils.convert(context!!.getString(R.string.fill_dinger_mm),context!!.getString(R.string.fill_dinger_en))
        tilEdRedeem.hint = mmUtils.convert(context!!.getString(R.string.redeem_code_enter_mm),context!!.getString(R.string.redeem_code_enter_en))
        tv.text = mmUtils.convert(context!!.getString(R.string.redeem_title_mm),context!!.getString(R.string.redeem_title_en))

        fillBtn.isEnabled = true
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Empty input after trimming only shows a toast and makes no request. Otherwise the code
        // is encrypted and sent through the presenter with the current token. The dialog closes in
        // both cases, so a user who entered nothing must reopen it.
        fillBtn.setOnClickListener {
            val fillCode = edRedeemFill.text.toString().trim()
            if(fillCode == ""){
                Toast.makeText(context!!,mmUtils.convert(getString(R.string.empty_coupon_code_mm),getString(R.string.empty_coupon_code_en)), Toast.LENGTH_LONG).show()
            }else{
                val encryptCode = CouponCodeEncrypt.encrypt(fillCode)
                presenter.sendCouponCodeToServer(token, encryptCode)

            }
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Called by the presenter, or by sendCouponCodeToServer, with a Myanmar and an English
     * message; mmUtils.convert picks which one is shown. OK reloads the fragment only when the
     * English message contains "Success", and that check is case-sensitive.
     */
    override fun showCouponCodeSuccess(messageMm: String, message: String) {
        AlertDialog.Builder(context!!).setCancelable(false)
            .setMessage(mmUtils.convert(messageMm,message))

            .setPositiveButton(mmUtils.convert(getString(R.string.ok_text_mm),getString(R.string.ok_text))){ _,_ ->
                if(message.contains("Success")){
                    refreshFragment()
                }
            }.show()
    }

    /**
     * Uses a detach/attach transaction, with reordering turned off on API 26 and later, to rebuild
     * the view and re-run onResume's profile fetch.
     */
    private fun refreshFragment(){
        fragmentManager!!.beginTransaction().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setReorderingAllowed(false)
            }
        }.detach(this).attach(this).commit()
    }

    /**
     * Posts {"hash_code": value} with the bearer token. On success the body's msg fills both
     * message arguments, so the same text appears whatever the language, and the fragment is
     * reloaded at once by detach/attach. Failures are handled the same way as in logout.
     */
    @Throws(JSONException::class)
    private fun sendCouponCodeToServer(encryptValue: String){
        try {
            val jsonObject = JSONObject()
            jsonObject.put("hash_code",encryptValue)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val couponApi = apiService.sendCouponCode(body, "Bearer $token")
            showLoadingUi()
            couponApi.enqueue(object:Callback<CouponCodeResponse>{
                override fun onFailure(call: Call<CouponCodeResponse>, t: Throwable) {
                    if (!activity?.applicationContext!!.isNetworkAvailable()) {
                        Toast.makeText(activity?.applicationContext, "Can't connection internet Connection", Toast.LENGTH_SHORT)
                            .show()
                    }else{
                        mDataLoadState.postValue(DataLoadState.FAILED)
                    }
                }
                override fun onResponse(call: Call<CouponCodeResponse>, response: Response<CouponCodeResponse>) {
                    if(response.isSuccessful){
                        showCouponCodeSuccess(response.body()!!.msg!!, response.body()!!.msg!!)
                        val transaction = fragmentManager!!.beginTransaction()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            transaction.setReorderingAllowed(false)
                        }
                        transaction.detach(this@UserProfileFragment).attach(this@UserProfileFragment).commit()
                    }else{
                        if( response.raw().code() == 500){
                            Log.d("Server response::","failed")
                        }else{
                            if(response.errorBody() != null){
                                val errMsg = response.errorBody()!!.string()
                                checkTokenExpired(activity!!, errMsg, response.code())
                            }
                        }
                    }
                }

            })

        }catch (e: JsonIOException){
            e.printStackTrace()
        }
    }

    /**
     * Adds the items of menu_edit_item to the options menu that setHasOptionsMenu(true) enabled in
     * onCreateView.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_edit_item,menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Opens ProfileEditActivity with the same "user_info" extra as the edit row; the item then
        // still falls through to the superclass.
        if(item.itemId == R.id.nav_edit){
            val intent = Intent(activity?.applicationContext,ProfileEditActivity::class.java)
            intent.putExtra("user_info",userInfo)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores false through setButtonInVisible each time the fragment stops; onDetach writes the
     * same value again.
     */
    override fun onStop() {
        super.onStop()
        Pref(activity!!).setButtonInVisible(false)
    }

    override fun onDetach() {
        super.onDetach()
        Pref(activity!!).setButtonInVisible(false)
    }

    /**
     * Must run after mainView is inflated, because every lookup goes through it. It binds the
     * views and sets their labels, reads the optional device data and the token, creates
     * mDataLoadState, and wires every click handler.
     */
    private fun initializeComponents() {
        userIdTv = mainView.findViewById(R.id.tv_user_id)
        userNameTv = mainView.findViewById(R.id.tv_user_profile_name)
        userProfileIv = mainView.findViewById(R.id.iv_user_profile_image)
        userPackageNameTv = mainView.findViewById(R.id.user_subscription_package_name_tv)
        subscribeBtn = mainView.findViewById(R.id.btn_subscribe)
        orTv = mainView.findViewById(R.id.tv_Or)
        buyCourseBtn = mainView.findViewById(R.id.btn_buy_courses)
        expireBtn = mainView.findViewById(R.id.btn_expire_date)
        subscriptionDateTv = mainView.findViewById(R.id.tv_subscript_date)
        lblSubscribeDate = mainView.findViewById(R.id.labelSubscriptDate)
        phoneNoTv = mainView.findViewById(R.id.tv_user_phone_no)
        lblSubscribePhone = mainView.findViewById(R.id.labelSubcribePhoneno)
        progress = mainView.findViewById(R.id.pb_userProfile)
        errorFrame = mainView.findViewById(R.id.error_frame_user_profile)
        retryBtn = mainView.findViewById(R.id.btn_retry_user_profile)
        editProfileBtn = mainView.findViewById(R.id.tv_edit_user_profile)
        recentPlayBtn = mainView.findViewById(R.id.tv_recent_play)
        favoriteBtn = mainView.findViewById(R.id.tv_fav_course_in_profile)
        topUpCouponBtn = mainView.findViewById(R.id.tv_coupon_top_up)
        bankInfoBtn = mainView.findViewById(R.id.tv_bank_info)
        faqBtn = mainView.findViewById(R.id.tv_faq)
        certificateBtn = mainView.findViewById(R.id.tv_certificate)
        languageBtn = mainView.findViewById(R.id.tv_language)
        logoutBtn = mainView.findViewById(R.id.tv_logout)
        userProfileMainLayout = mainView.findViewById(R.id.user_profile_main)

        // Each label passes a Myanmar and an English text to MmUtils.convert; some calls build a
        // new MmUtils and others reuse the lazy mmUtils, both from the same context.
        userNameTv.text = MmUtils(this.context!!).convert(resources.getString(R.string.learner_name_mm),resources.getString(R.string.learner_name))
        subscribeBtn.text = MmUtils(this.context!!).convert(resources.getString(R.string.subscribe_now_mm),resources.getString(R.string.subscribe_now))
        buyCourseBtn.text = MmUtils(this.context!!).convert(resources.getString(R.string.buy_course_text_mm),resources.getString(R.string.buy_course_text))

        editProfileBtn.text = MmUtils(this.context!!).convert("ကိုယ်ရေးအကျဉ်း ပြင်မည်","Edit Profile")
        recentPlayBtn.text = MmUtils(this.context!!).convert("ကြည့်ရှုထားသော ဗီဒီယိုဖိုင်များ","Recently Play")
        favoriteBtn.text = MmUtils(this.context!!).convert("ကြိုက်နှစ်သက်သော သင်ခန်းစာများ","Favorite Courses")
        bankInfoBtn.text = MmUtils(this.context!!).convert("ဘဏ်သတင်းအချက်အလက်များ","Bank Information")
        faqBtn.text = MmUtils(this.context!!).convert("အမေးနှင့်အဖြေများ","Questions and Answers")
        certificateBtn.text = MmUtils(this.context!!).convert("သင်တန်းလက်မှတ်များ","Certificates")
        languageBtn.text = MmUtils(this.context!!).convert("ဘာသာစကား ပြောင်းလဲရန်","Language")
        logoutBtn.text = MmUtils(this.context!!).convert("ထွက်မည်","Logout")

        topUpCouponBtn.text = mmUtils.convert(getString(R.string.top_up_coupon_mm),getString(R.string.top_up_coupon_en))
        lblSubscribeDate.text = mmUtils.convert(getString(R.string.lbl_subscribe_date_mm),getString(R.string.lbl_subscribe_date_en))
        lblSubscribePhone.text = mmUtils.convert(getString(R.string.lbl_subscribe_phone_mm),getString(R.string.lbl_subscribe_phone_en))

        orTv.text = MmUtils(this.context!!).convert(this.context!!.resources.getString(R.string.text_or_mm),this.context!!.resources.getString(R.string.text_or_en))

        val vName = mainView.findViewById<TextView>(R.id.tvVersionName)
        vName.text = "v.2.1.7"

        // The "device_data" extra is cast straight to DeviceData, so a value of another type there
        // throws ClassCastException.
        if(activity?.intent != null){
            if(activity?.intent!!.hasExtra("device_data")){
                deviceData = activity?.intent!!.extras?.get("device_data") as DeviceData
            }
        }
        mDataLoadState = MutableLiveData()
        // The token is read here once per view build; Pref changes made later reach the requests
        // only after the view is rebuilt.
        token = Pref(activity?.applicationContext!!).token

        // Only the coupon row goes through this fragment's onClick; every other row uses its own
        // lambda.
        topUpCouponBtn.setOnClickListener(this)
        editProfileBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,ProfileEditActivity::class.java)
            intent.putExtra("user_info",userInfo)
            startActivity(intent)
        }
        recentPlayBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,RecentlyPlayActivity::class.java)
            startActivity(intent)
        }
        favoriteBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,FavoriteActivity::class.java)
            startActivity(intent)
        }
        bankInfoBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,SubscriptPaymentActivity::class.java)
            intent.putExtra("subscribe_visible",false)
            startActivity(intent)
        }
        faqBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,FaqActivity::class.java)
            startActivity(intent)
        }
        certificateBtn.setOnClickListener {
            val intent = Intent(activity?.applicationContext,CertificateListActivity::class.java)
            startActivity(intent)
        }
        languageBtn.setOnClickListener {
            chooseLanguage()
        }
        logoutBtn.setOnClickListener {
            logout(activity?.applicationContext!!)
        }
        buyCourseBtn.setOnClickListener { }

        // Retry uses the same detach/attach rebuild as the reloads, so onCreateView and onResume
        // run again and repeat the profile request.
        retryBtn.setOnClickListener {
            fragmentManager!!.beginTransaction().detach(this@UserProfileFragment).attach(this@UserProfileFragment).commit()
        }

    }
    /**
     * Offers the two language texts. Choosing one stores "Myanmar" or "English", which is the
     * value onResume compares against, then finishes the host activity and starts it again with
     * its own intent. overridePendingTransition(0, 0) around the restart turns off the exit and
     * enter animations.
     */
    private fun chooseLanguage(){
        val item1 = getMyanmarLanguageText(context!!)
        val item2 = getEnglishLanguageText(context!!)
        val list = arrayOf<CharSequence>(item1,item2)
        val building = AlertDialog.Builder(context!!)
        building.setTitle(MmUtils(context!!).convert("ဘာသာစကား ရွေးချယ်မည်","Choose Language"))
        building.setItems(list){ _: DialogInterface, which: Int ->
            when {
                // The picked entry is matched by comparing its text with the two items, not by the
                // position in which.
                list[which] == item1 -> {
                    Pref(context!!).setLanguage("Myanmar")
                    activity?.finish()
                    activity?.overridePendingTransition(0, 0)
                    startActivity(activity?.intent)
                    activity?.overridePendingTransition(0, 0)
                }
                list[which] == item2 -> {
                    Pref(context!!).setLanguage("English")
                    activity?.finish()
                    activity?.overridePendingTransition(0, 0)
                    startActivity(activity?.intent)
                    activity?.overridePendingTransition(0, 0)
                }
            }
        }
        building.show()
    }


    /**
     * Only the coupon top-up id is handled, and other ids are ignored; v!! throws if the click
     * reports a null view.
     */
    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.tv_coupon_top_up -> {
                showRedeemDialog()
            }
        }
    }

    private fun showLoadingUi() {}

}

/*
 * Turns the result of a Retrofit user-profile request into the state of a UserProfileFragment,
 * writing straight into its views and fields. A failed call or non-success response hides the
 * progress bar and main layout and shows the error frame. A success publishes the profile through
 * the LiveData, stores it in the fragment's preference, and fills the name, code, avatar, phone
 * and subscription views. The "approve"/"no approve" package flag in Pref ties this callback to
 * SubscribeClickListener, which writes "no approve" on tap.
 */
package com.evvirio.aungmyin.ui.fragments

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.UserProfile
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileCallback(
    val fragment: UserProfileFragment,
    val profileData: MutableLiveData<UserProfile?>
) : Callback<UserProfile> {

    /**
     * Runs on network or conversion errors. The error report needs a Context, so it is skipped
     * when the fragment is detached, while the view changes below still run.
     */
    override fun onFailure(call: Call<UserProfile>, t: Throwable) {
        if (fragment.context != null){
            loadApiResponseFail(fragment.context!!, t)
        }
        fragment.progress.setVisibility(View.GONE)
        fragment.userProfileMainLayout.setVisibility(View.GONE)
        fragment.errorFrame.setVisibility(View.VISIBLE)
    }

    /**
     * The LiveData receives the body before any view work. The local profileData declared below
     * shadows the constructor property from there on.
     */
    override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
        if (response.isSuccessful) {
            profileData.value = response.body()
            fragment.progress.setVisibility(View.GONE)
            fragment.userProfileMainLayout.setVisibility(View.VISIBLE)
            val profileData = response.body()!!
            fragment.preference
                .setUserProfile(
                    response.body()!!
                )
            fragment.userId = profileData.id!!
            fragment.userName = profileData.name
            fragment.userNameTv.setText(profileData.name)
            // String concatenation turns userCode into text whatever its type.
            fragment.userIdTv.setText("" + profileData.userCode)

            loadImage(profileData)
            val format =
                SimpleDateFormat("MMM dd, yyyy") // for formatting(format the UI Month)
            // The subscription date is shown only when both a package and a date exist. The first
            // space-separated token of the date's string form is read as yyyy-MM-dd and rewritten
            // as "MMM dd, yyyy".
            if (profileData.userPackage != null && profileData.userSubscriptionDate != null) {
                fragment.changeUiForSubscriberDateShowing()
                var subscriptDate: String? =
                    profileData.userSubscriptionDate!!.date.toString().split(" ".toRegex())[0]
                subscriptDate =
                    format.format(SimpleDateFormat("yyyy-MM-dd").parse(subscriptDate))
                // date part in yyyy-MM-dd form
                var subscriptionDateMMFormat: String? =
                    profileData.userSubscriptionDate!!.date.toString().split(" ".toRegex())
                        .toTypedArray()[0]
                // A second version is rebuilt as "month day, year" from the dash-separated pieces,
                // with digits passed through convertDigit and the month through convertMonthText,
                // and convert receives both versions. A token without three pieces throws on
                // indexing; the catch absorbs it and leaves subscriptionDateTv unchanged.
                try {
                    if (subscriptionDateMMFormat!!.split("-".toRegex()).toTypedArray().size > 0) {
                        var year = subscriptionDateMMFormat.split("-".toRegex())
                            .toTypedArray()[0]
                        year = MmUtils(fragment.context!!).convertDigit(year)
                        var month: String? =
                            subscriptionDateMMFormat.split("-".toRegex())
                                .toTypedArray()[1]
                        month = fragment.convertMonthText(month!!)
                        val day =
                            subscriptionDateMMFormat.split("-".toRegex())
                                .toTypedArray()[2]
                        subscriptionDateMMFormat =
                            month + " " + MmUtils(fragment.context!!).convertDigit(day) + ", " + year
                        fragment.subscriptionDateTv
                            .setText(MmUtils(fragment.context!!).convert(subscriptionDateMMFormat, subscriptDate))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A null phone hides both the number and its label. An empty phone string or a
            // detached fragment leaves phoneNoTv unfilled.
            if (profileData.phone != null) {
                fragment.changeUiForPhoneShowing()
                val phone = profileData.phone.toString()
                if (phone != "") {
                    if (fragment.context != null) {
                        val phoneMm = MmUtils(fragment.context!!).convertDigit(phone)
                        fragment.phoneNoTv.setText(MmUtils(fragment.context!!).convert(phoneMm, phone))
                    }
                }
            } else {
                fragment.phoneNoTv.setVisibility(View.GONE)
                fragment.lblSubscribePhone.setVisibility(View.GONE)
            }
            // Only a userPackage of exactly 1 counts as approved. Null or any other value goes to
            // subscriptPackage().
            if (profileData.userPackage == null || profileData.userPackage != 1) { //not approve
                fragment.subscriptPackage()
            } else {
                // With an expiry date, the plain text becomes "Expire : dd MMM yyyy", and the Pref
                // flag is overwritten with "approve".
                if (profileData.packageExpire != null) {
                    val format1 =
                        SimpleDateFormat("dd MMM yyyy") // for formatting(format the UI Month)
                    var d = profileData.packageExpire.toString().split(" ".toRegex())[0]
                    d = "Expire : " + format1.format(SimpleDateFormat("yyyy-MM-dd").parse(d))
                    val preference =
                        Pref(fragment.context!!)
                    preference.setPackageExist("approve")

                    // date part in yyyy-MM-dd form
                    var dmm = profileData.packageExpire.toString().split(" ".toRegex())
                        .toTypedArray()[0]
                    // Builds the alternate expiry label as a fixed prefix followed by day, month
                    // and year. A malformed date is caught, and the button keeps its earlier text
                    // but is still made visible below.
                    try {
                        if (dmm.split("-".toRegex()).toTypedArray().size > 0) {
                            var year = dmm.split("-".toRegex()).toTypedArray()[0]
                            year = MmUtils(fragment.context!!).convertDigit(year)
                            var month = dmm.split("-".toRegex()).toTypedArray()[1]
                            month = fragment.convertMonthText(month)
                            val day = dmm.split("-".toRegex()).toTypedArray()[2]
                            dmm = "\u1000\u102f\u1014\u103a\u1006\u102f\u1036\u1038\u101b\u1000\u103a : " + MmUtils(fragment.context!!).convertDigit(day) + " " + month + " " + year
                            fragment.expireBtn
                                .setText(MmUtils(fragment.context!!).convert(dmm, d))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    fragment.expireBtn.setVisibility(View.VISIBLE)
                    fragment.subscribeBtn.setVisibility(View.INVISIBLE)
                    fragment.orTv.setVisibility(View.GONE)
                } else if (profileData.subscriptionMonth != null) {
                    fragment.expireBtn.setVisibility(View.INVISIBLE)
                    fragment.subscribeBtn.setVisibility(View.VISIBLE)
                    fragment.lblSubscribeDate.setVisibility(View.GONE)
                    fragment.subscriptionDateTv.setVisibility(View.GONE)
                    val preference =
                        Pref(fragment.context!!)

                    val checkConversionBetweenZawgyiAndUnicode =
                        preference.getPackageExist()
                    // A stored "no approve", which SubscribeClickListener writes, makes each such
                    // response show a non-cancelable alert. An empty or any other value shows
                    // nothing.
                    if (checkConversionBetweenZawgyiAndUnicode != "") {
                        if (checkConversionBetweenZawgyiAndUnicode == "no approve") {
                            AlertDialog.Builder(fragment.context!!)
                                .setCancelable(false)
                                .setMessage(
                                    MmUtils(fragment.context!!).convert(
                                        fragment.resources.getString(R.string.subscribe_alert_msg_mm),
                                        fragment.resources.getString(R.string.subscribe_alert_msg)
                                    )
                                )
                                .setPositiveButton("", null)
                                .show()
                        }
                    }

                    fragment.subscribeBtn.setOnClickListener(SubscribeClickListener(fragment))

                } else {
                    fragment.subscriptPackage()
                }
            }
            // userInfo is assigned after every branch above, so it holds the profile just
            // displayed.
            fragment.userInfo = profileData
        } else {
            fragment.progress.setVisibility(View.GONE)
            fragment.userProfileMainLayout.setVisibility(View.GONE)
            fragment.errorFrame.setVisibility(View.VISIBLE)
            // Status 500 and 429 are only logged. Any other code with an error body has that body
            // read once as a string and passed with the code to checkTokenExpired.
            if (response.raw().code() == 500) {
                Log.d("Server response ", " is failed.")
            } else if (response.raw().code() == 429) {
                Log.d("Server response ", " is failed.")
            } else if (response.errorBody() != null) {
                val errorBody = response.errorBody()!!.string()
                checkTokenExpired(fragment.context!!, errorBody, response.code())
            }
        }
    }

    /**
     * Skips the load when there is no avatar or the fragment has no activity, because the Glide
     * request is bound to the fragment. Otherwise the avatar is loaded as a center-cropped,
     * unanimated bitmap into userProfileIv.
     */
    private fun loadImage(profileData: UserProfile) {
         if (profileData.avatar == null){
            return
        }
         if (fragment.activity == null){
            return
        }
        GlideApp.with(fragment).asBitmap().centerCrop().dontAnimate().load(profileData.avatar)
            .into(fragment.userProfileIv)
    }
}

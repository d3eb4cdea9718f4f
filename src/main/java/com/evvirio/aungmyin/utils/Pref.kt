/*
 * Keeps the app's cached lists and session values in one private SharedPreferences file. Lists and
 * the user profile are turned into JSON with Gson, while strings, numbers, booleans and the device
 * set are stored directly. Most values have a setter that edits and applies, a getter that reads
 * the value back, and often a clear method. Keys mostly come from TYPE, with a few literal
 * strings. Getters for JSON entries check contains first, so a list that was never saved comes
 * back as null, while scalar getters fall back to a default. The property block at the end
 * forwards to the same functions, so both forms share each stored entry.
 */
package com.evvirio.aungmyin.utils

import android.content.Context
import android.content.SharedPreferences
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.CertificateCategory
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.QnaResult
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse
import com.evvirio.aungmyin.viewobjects.RelatedCourse
import com.evvirio.aungmyin.viewobjects.SliderImage
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Any number of Pref objects built from the same app see the same values, because
 * getSharedPreferences returns one shared object per file name within a process.
 */
class Pref (val context: Context) {
    /**
     * MODE_PRIVATE keeps the "data" file readable only by this app, and every read and write in
     * the class goes through this one object.
     */
    private var sharePreference: SharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
    /**
     * Created with default settings and used to parse every JSON entry back into objects.
     */
    private val gson: Gson = Gson()


    /**
     * These are key names for the preference file. A key is only a string, so renaming a constant
     * here leaves any value already saved under the old name unread. The "discover", "popular" and
     * "notification" entries use literal strings instead, and clear() has to repeat those literals
     * exactly.
     */
    object TYPE {
        const val USER_ID = "user_id"
        const val USER_CODE = "user_code"
        const val PACKAGE_EXIST = "package_exist"
        const val DEVICE_DATA = "device_data"
        const val QUESTIONANSERRESULT ="result_list"
        const val CATEGORY = "category"
        // Kept apart from CATEGORY, so the two lists are stored in separate entries.
        const val CERTIFICATE_CATEGORY = "certificate_category"
        const val FREE_COURSE ="freecourse"
        const val RELATED_COURSE="related_course"
        const val RELATED_CERTI_COURSE="related_certi_course"
        // The space is part of the key. setRecmmCourse, getRecomCourse and clear() all go through
        // this constant, so they stay in step.
        const val RECOM_COURSE="recommond cours"
        const val DISCOVER_TAB_ID="discover_tab_id"
        const val EXPLORE_TAB_ID="explore_tab_id"
        const val SLIDER ="slider"
        const val TOKEN = "token"
        const val USER_PACKAGE ="user_package"
        const val VIDEOS="videos"
        const val USER_PRORILE ="user_profile"
        const val LANGUAGE_TEXT ="language"
        const val NAVIGATION_LABEL = "nav_label"
        const val PROVIDER = "provider"
        const val BUTTON_VISIBLE = "button_visible"
        const val ANS_PAGE_ID="ans_page_id"
        const val IS_VIEW_RESULT ="is_view_result"
        const val AUDIOS ="audios"
        const val IS_CERTI_COURSE = "is_certi_course"
    }

    //QUESIONS
    fun setQnaResult(qnaResult: List<QnaResult>) {
        // Gson writes the list as a JSON array. apply() updates the in-memory map at once and
        // writes the file in the background, so a getQnaResult call right after this one already
        // sees the new list.
        val toJson = gson.toJson(qnaResult)
        sharePreference.edit().putString(TYPE.QUESTIONANSERRESULT,toJson).apply()
    }

    fun getQnaResult(): List<QnaResult>? {
        // The anonymous TypeToken subclass keeps the full type List<QnaResult>, which erasure
        // would otherwise drop. Without it, Gson would build generic maps instead of QnaResult
        // objects.
        val qnaResult = object : TypeToken<List<QnaResult>>() {}.type
        // contains decides between null (never saved, or removed by clearQnaResult) and a parsed
        // list. A saved empty list comes back as an empty list, not as null.
        return if(sharePreference.contains(TYPE.QUESTIONANSERRESULT)) gson.fromJson(sharePreference.getString(TYPE.QUESTIONANSERRESULT,""),qnaResult) else null
    }
    fun clearQnaResult(){
        sharePreference.edit().remove(TYPE.QUESTIONANSERRESULT).apply()
    }
    //CATEGORY
    fun categoriesList(categoriesList : List<Category>){
        val toJson = gson.toJson(categoriesList)
        sharePreference.edit().putString(TYPE.CATEGORY,toJson).apply()
    }
    fun getCategory(): List<Category>? {
        val categoryList = object : TypeToken<List<Category>>() {}.type
        return if(sharePreference.contains(TYPE.CATEGORY)) gson.fromJson(sharePreference.getString(TYPE.CATEGORY,""),categoryList) else null
    }
    //CERTIFICATE CATEGORY
    fun setCertificateCategoriesList(certifioCategoriesList : List<CertificateCategory>){
        val toJson = gson.toJson(certifioCategoriesList)
        // Stored under CERTIFICATE_CATEGORY, apart from the list saved by categoriesList.
        sharePreference.edit().putString(TYPE.CERTIFICATE_CATEGORY,toJson).apply()
    }
    fun getCertificateCategoriesList(): List<CertificateCategory>? {
        val certifioCategoryList = object : TypeToken<List<CertificateCategory>>() {}.type
        // Reads the CERTIFICATE_CATEGORY entry written by setCertificateCategoriesList.
        return if(sharePreference.contains(TYPE.CERTIFICATE_CATEGORY)) gson.fromJson(sharePreference.getString(TYPE.CERTIFICATE_CATEGORY,""),certifioCategoryList) else null
    }
    //DISCOVER
    fun setDiscover(discoverList : List<Category>){
        val toJson = gson.toJson(discoverList)
        sharePreference.edit().putString("discover",toJson).apply()
    }
    fun getDiscover(): List<Category>? {
        val discoverList = object : TypeToken<List<Category>>() {}.type
        return if(sharePreference.contains("discover")) gson.fromJson(sharePreference.getString("discover",""),discoverList) else null
    }
    //CERTIFICATE DISCOVER
    fun setCertificateDiscover(discoverList : List<Category>){
        val toJson = gson.toJson(discoverList)
        sharePreference.edit().putString("discover",toJson).apply()
    }
    fun getCertificateDiscover(): List<Category>? {
        val discoverList = object : TypeToken<List<Category>>() {}.type
        return if(sharePreference.contains("discover")) gson.fromJson(sharePreference.getString("discover",""),discoverList) else null
    }
    fun setFreeCoure(freeCourseList : List<FreeCourse>?){
        // A null list is written as the JSON text null. getFreeCourse then finds the key present
        // and Gson parses it back to null, so a null saved here reads the same as nothing saved.
        val toJson = gson.toJson(freeCourseList)
        sharePreference.edit().putString(TYPE.FREE_COURSE,toJson).apply()
    }
    fun getFreeCourse(): List<FreeCourse>? {
        val freecouresList = object : TypeToken<List<FreeCourse>>() {}.type
        return if(sharePreference.contains(TYPE.FREE_COURSE)) gson.fromJson(sharePreference.getString(TYPE.FREE_COURSE,""),freecouresList) else null
    }
    //COURSE RELATED
    fun setRelatedCoure(relatedCourseList : List<RelatedCourse>?){
        val toJson = gson.toJson(relatedCourseList)
        sharePreference.edit().putString(TYPE.RELATED_COURSE,toJson).apply()
    }
    fun getRealtedCourse(): List<RelatedCourse>? {
        val relatedCourceList = object : TypeToken<List<RelatedCourse>>() {}.type
        return if(sharePreference.contains(TYPE.RELATED_COURSE)) gson.fromJson(sharePreference.getString(TYPE.RELATED_COURSE,""),relatedCourceList) else null
    }
    fun setRecmmCourse(recmmCourseList : List<RecommendedCourse>?){
        val toJson = gson.toJson(recmmCourseList)
        sharePreference.edit().putString(TYPE.RECOM_COURSE,toJson).apply()
    }
    fun getRecomCourse(): List<RecommendedCourse>? {
        val  recommendcourceList = object : TypeToken<List<RecommendedCourse>>() {}.type
        return if(sharePreference.contains(TYPE.RECOM_COURSE)) gson.fromJson(sharePreference.getString(TYPE.RECOM_COURSE,""),recommendcourceList) else null
    }
    fun setPopularCouse(popularCoureList : List<PopularCourse>?){
        val toJson = Gson().toJson(popularCoureList)
        sharePreference.edit().putString("popular",toJson).apply()
    }
    fun getPopularCouse(): List<PopularCourse>? {
        val popularcourceList = object : TypeToken<List<PopularCourse>>() {}.type
        return if(sharePreference.contains("popular")) gson.fromJson(sharePreference.getString("popular",""),popularcourceList) else null
    }
    fun setDownloadVideos(downloadVideosList : List<DownloadVideoObject>?){
        // Downloaded video entries live under VIDEOS and are not touched by clear(); only
        // clearAll() removes them.
        val toJson = Gson().toJson(downloadVideosList)
        sharePreference.edit().putString(TYPE.VIDEOS,toJson).apply()
    }
    fun getDownloadVideos(): List<DownloadVideoObject>? {
        val downloadVideoObject = object : TypeToken<List<DownloadVideoObject>>() {}.type
        return if(sharePreference.contains(TYPE.VIDEOS)) gson.fromJson(sharePreference.getString(TYPE.VIDEOS,""),downloadVideoObject) else null
    }
    fun getSliderList(): List<SliderImage>? {
        val  sliderList = object : TypeToken<List<SliderImage>>() {}.type
        return if(sharePreference.contains(TYPE.SLIDER)) gson.fromJson(sharePreference.getString(TYPE.SLIDER,""),sliderList) else null
    }
    /**
     * Saved under SLIDER, which clear() removes along with the other home-screen lists.
     */
    fun putSliderImage(sliderImage: List<SliderImage>){
        val toJson = Gson().toJson(sliderImage)
        sharePreference.edit().putString(TYPE.SLIDER,toJson).apply()
    }
    fun setUserProfile(userProfile: UserProfile){
        val toJson = Gson().toJson(userProfile)
        sharePreference.edit().putString(TYPE.USER_PRORILE,toJson).apply()
    }

    fun getUserProfile(): UserProfile? {
        val userProfileList = object : TypeToken<UserProfile>() {}.type
        // Returns null when no profile was ever saved or after clearAll(), since clear() leaves
        // the profile in place.
        return if(sharePreference.contains(TYPE.USER_PRORILE)) gson.fromJson(sharePreference.getString(TYPE.USER_PRORILE,""),userProfileList) else null
    }

    fun setProvider(provider : String){
        sharePreference.edit().putString(TYPE.PROVIDER,provider).apply()
    }

    fun setDeviceData(deviceData : HashSet<String>){
        sharePreference.edit().putStringSet(TYPE.DEVICE_DATA,deviceData).apply()
    }

    fun getDeviceData():MutableSet<String>{
        // When nothing is stored, the fresh hashSetOf() default comes back, so the !! holds. A
        // stored set belongs to the preference object, so changing it in place does not save
        // anything; pass the changed set back through setDeviceData.
        return sharePreference.getStringSet(TYPE.DEVICE_DATA, hashSetOf())!!
    }

    fun setUserCode(code:String) {
        sharePreference.edit().putString(TYPE.USER_CODE, code).apply()
    }

    fun getUserCode(): String? {
        // Returns an empty string rather than null when no code has been saved.
        return sharePreference.getString(TYPE.USER_CODE,"")
    }

    fun setUserPackage(userPackage:Int) {
        sharePreference.edit().putInt(TYPE.USER_PACKAGE, userPackage).apply()
    }

    fun getUserPackage(): Int? {
        // getInt never returns null, so a package that was never set reads as 0 despite the
        // nullable return type.
        return sharePreference.getInt(TYPE.USER_PACKAGE,0)
    }

    fun setUserId(userId:String) {
        sharePreference.edit().putString(TYPE.USER_ID, userId).apply()
    }

    fun getUserId(): String? {
        return sharePreference.getString(TYPE.USER_ID,"")
    }

    /**
     * Removes only the cached home-screen lists; the token, user id, user code, profile and
     * downloads are kept. The certificate categories are dropped as well.
     */
    fun clear() {
        // Each removal is its own edit and apply, so the seven keys are dropped one at a time.
        // Readers in this process see each removal as soon as its apply() runs.
        sharePreference.edit().remove(TYPE.FREE_COURSE).apply()
        sharePreference.edit().remove(TYPE.CATEGORY).apply()
        sharePreference.edit().remove(TYPE.CERTIFICATE_CATEGORY).apply()
        sharePreference.edit().remove(TYPE.SLIDER).apply()
        // This literal must match the one in setPopularCouse, or the popular list would outlive
        // clear().
        sharePreference.edit().remove("popular").apply()
        sharePreference.edit().remove(TYPE.RECOM_COURSE).apply()
        // Matches the literal used by setDiscover and setCertificateDiscover, so both of their
        // saves are dropped here.
        sharePreference.edit().remove("discover").apply()
    }
    fun clearToken() {
        // Only the token is removed; the user id, profile and cached lists stay, unlike with
        // clearAll().
        sharePreference.edit().remove(TYPE.TOKEN).apply()
    }
    fun clearAll(){
        // Empties the whole "data" file, including downloads, language, device data and the
        // selected tabs.
        sharePreference.edit().clear().apply()
    }

    fun setButtonInVisible(isShown : Boolean){
        // The argument is stored as given under BUTTON_VISIBLE. getButtonInVisible reads false
        // until something has been saved.
        sharePreference.edit().putBoolean(TYPE.BUTTON_VISIBLE,isShown).apply()
    }
    fun getButtonInVisible(): Boolean {
        return sharePreference.getBoolean(TYPE.BUTTON_VISIBLE,false)
    }

    fun setNotifications(notificationList: String?){
        // Passing null removes the entry, because putString with a null value acts as a remove.
        // getNotifications then falls back to its default, so its !! never meets null.
        sharePreference.edit().putString("notification",notificationList).apply()
    }

    fun getNotifications(): String {
        return sharePreference.getString("notification","")!!
    }

    fun setToken(token:String?) {
        // A null token deletes the key, and getToken then returns its default instead of failing
        // at the !!.
        sharePreference.edit().putString(TYPE.TOKEN, token).apply()
    }
    fun getToken(): String {
        return sharePreference.getString(TYPE.TOKEN, "")!!
    }

    fun setNavigationLabel(label:String){
        sharePreference.edit().putString(TYPE.NAVIGATION_LABEL,label).apply()
    }

    fun getNavigationLabel(): String? {
        return sharePreference.getString(TYPE.NAVIGATION_LABEL,"")
    }

    fun clearNavigationSelected() {
        sharePreference.edit().remove(TYPE.NAVIGATION_LABEL).apply()
    }

    fun setLanguage(lang:String){
        sharePreference.edit().putString(TYPE.LANGUAGE_TEXT,lang).apply()
    }
    fun getLanguage(): String {
        // The non-null default means the !! holds even before any language has been chosen.
        return sharePreference.getString(TYPE.LANGUAGE_TEXT,"")!!
    }
    fun clearUserPackage(){
        if(getUserPackage()!=null)
            sharePreference.edit().remove(TYPE.USER_PACKAGE).apply()
    }
    fun setSelectedExploreTab(selectedId : Int){
        sharePreference.edit().putInt(TYPE.EXPLORE_TAB_ID,selectedId).apply()
    }
    fun getSelectedExploreTab(): Int? {
        // 0 means no tab has been chosen, and clearSelectedTabs brings both tabs back to that
        // value.
        return sharePreference.getInt(TYPE.EXPLORE_TAB_ID,0)
    }
    fun setSelectedDiscoverTab(selectedId : Int){
        sharePreference.edit().putInt(TYPE.DISCOVER_TAB_ID,selectedId).apply()
    }
    fun getSelectedDiscoverTab(): Int? {
        return sharePreference.getInt(TYPE.DISCOVER_TAB_ID,0)
    }
    fun clearSelectedTabs(){
        // The explore and discover tab ids are removed together, so after this call both getters
        // read 0.
        sharePreference.edit().remove(TYPE.EXPLORE_TAB_ID).apply()
        sharePreference.edit().remove(TYPE.DISCOVER_TAB_ID).apply()
    }

    fun setAnswerPage(answerPage: Int?) {
        // The !! throws NullPointerException for a null page before edit() runs, so nothing is
        // stored in that case.
        sharePreference.edit().putInt(TYPE.ANS_PAGE_ID, answerPage!!).apply()
    }

    fun getAnswerPage(): Int? {
        return sharePreference.getInt(TYPE.ANS_PAGE_ID,0)
    }

    fun clearAnswerPage(){
        sharePreference.edit().remove(TYPE.ANS_PAGE_ID).apply()
    }

    //Package validation
    fun getPackageExist(): String? {
        // Returns the string saved by setPackageExist, or an empty string once clearPackageExist
        // has run.
        return sharePreference.getString(TYPE.PACKAGE_EXIST, "")
    }
    fun setPackageExist(packageExist : String) {
        sharePreference.edit().putString(TYPE.PACKAGE_EXIST, packageExist).apply()
    }
    fun clearPackageExist(){
        sharePreference.edit().remove(TYPE.PACKAGE_EXIST).apply()
    }
    fun setIsViewResult(isViewResult: Boolean) {
        sharePreference.edit().putBoolean(TYPE.IS_VIEW_RESULT, isViewResult).apply()
    }
    fun getIsViewResult(): Boolean? {
        return sharePreference.getBoolean(TYPE.IS_VIEW_RESULT, false)
    }
    fun clearIsViewResult() {
        // After clearing, getIsViewResult reads false again, the same as if it had never been set.
        sharePreference.edit().remove(TYPE.IS_VIEW_RESULT).apply()
    }
    fun setDownloadAudios(audiosList : List<DownloadVideoObject>?){
        val toJson = Gson().toJson(audiosList)
        // Audios use the same DownloadVideoObject type as videos but a separate AUDIOS key, so the
        // two lists never overwrite each other.
        sharePreference.edit().putString(TYPE.AUDIOS,toJson).apply()
    }
    fun getDownloadAudios(): List<DownloadVideoObject>? {
        val downloadAudiosObject = object : TypeToken<List<DownloadVideoObject>>() {}.type
        return if(sharePreference.contains(TYPE.AUDIOS)) gson.fromJson(sharePreference.getString(TYPE.AUDIOS,""),downloadAudiosObject) else null
    }
    fun setIsCertificateCourse(isCertificateCourse: Boolean){
        sharePreference.edit().putBoolean(TYPE.IS_CERTI_COURSE,isCertificateCourse).apply()
    }
    fun getIsCertificateCourse(): Boolean {
        return sharePreference.getBoolean(TYPE.IS_CERTI_COURSE,false)
    }
    //CERTIFICATE COURSE RELATED
    fun setRealtedCertiCourse(relatedCourseList : List<RelatedCertiCourse>?){
        val toJson = gson.toJson(relatedCourseList)
        // Stored under RELATED_CERTI_COURSE, apart from the plain related-course list.
        sharePreference.edit().putString(TYPE.RELATED_CERTI_COURSE,toJson).apply()
    }
    fun getRealtedCertiCourse(): List<RelatedCertiCourse>? {
        val relatedCourceList = object : TypeToken<List<RelatedCertiCourse>>() {}.type
        return if(sharePreference.contains(TYPE.RELATED_CERTI_COURSE)) gson.fromJson(sharePreference.getString(TYPE.RELATED_CERTI_COURSE,""),relatedCourceList) else null
    }

    // Property forms of the functions above, as their callers use them.
    val freeCourse: List<FreeCourse>? @JvmName("propFreeCourse") get() = getFreeCourse()
    var freeCoure: List<FreeCourse>?
        @JvmName("propFreeCoure") get() = getFreeCourse()
        @JvmName("propFreeCoure") set(value) = setFreeCoure(value)
    var popularCouse: List<PopularCourse>?
        @JvmName("propPopularCouse") get() = getPopularCouse()
        @JvmName("propPopularCouse") set(value) = setPopularCouse(value)
    var realtedCertiCourse: List<RelatedCertiCourse>?
        @JvmName("propRealtedCertiCourse") get() = getRealtedCertiCourse()
        @JvmName("propRealtedCertiCourse") set(value) = setRealtedCertiCourse(value)
    val recomCourse: List<RecommendedCourse>? @JvmName("propRecomCourse") get() = getRecomCourse()
    /**
     * recomCourse and recmmCourse both read the RECOM_COURSE entry, but only recmmCourse can write
     * it.
     */
    var recmmCourse: List<RecommendedCourse>?
        @JvmName("propRecmmCourse") get() = getRecomCourse()
        @JvmName("propRecmmCourse") set(value) = setRecmmCourse(value)
    var token: String
        @JvmName("propToken") get() = getToken()
        @JvmName("propToken") set(value) = setToken(value)
    var userProfile: UserProfile?
        @JvmName("propUserProfile") get() = getUserProfile()
        /**
         * Assigning null throws at the !! because setUserProfile takes a non-null profile; only
         * clearAll() removes a saved profile.
         */
        @JvmName("propUserProfile") set(value) = setUserProfile(value!!)
    val userCode: String? @JvmName("propUserCode") get() = getUserCode()
    val userId: String? @JvmName("propUserId") get() = getUserId()
    var downloadVideos: List<DownloadVideoObject>?
        @JvmName("propDownloadVideos") get() = getDownloadVideos()
        @JvmName("propDownloadVideos") set(value) = setDownloadVideos(value)
    /**
     * Each read calls getDeviceData again, so it reflects whatever set was stored last.
     */
    val deviceData: MutableSet<String> @JvmName("propDeviceData") get() = getDeviceData()
    var language: String
        @JvmName("propLanguage") get() = getLanguage()
        @JvmName("propLanguage") set(value) = setLanguage(value)
    var qnaResult: List<QnaResult>?
        @JvmName("propQnaResult") get() = getQnaResult()
        /**
         * Assigning null throws at the !!. Use clearQnaResult to remove the stored results
         * instead.
         */
        @JvmName("propQnaResult") set(value) = setQnaResult(value!!)
    val isViewResult: Boolean? @JvmName("propIsViewResult") get() = getIsViewResult()
    var discover: List<Category>?
        @JvmName("propDiscover") get() = getDiscover()
        @JvmName("propDiscover") set(value) = setDiscover(value!!)
    var selectedExploreTab: Int?
        @JvmName("propSelectedExploreTab") get() = getSelectedExploreTab()
        /**
         * A null tab id throws at the !!. clearSelectedTabs is the way to reset the tab back to 0.
         */
        @JvmName("propSelectedExploreTab") set(value) = setSelectedExploreTab(value!!)
    val category: List<Category>? @JvmName("propCategory") get() = getCategory()
    var notifications: String
        @JvmName("propNotifications") get() = getNotifications()
        @JvmName("propNotifications") set(value) = setNotifications(value)
    /**
     * This property is read-only. Writes go through setAnswerPage, which rejects null.
     */
    val answerPage: Int? @JvmName("propAnswerPage") get() = getAnswerPage()
}

/*
 * Declares the Retrofit endpoints of an e-learning backend and, in its companion, builds
 * ready-to-use implementations of them. Callers pass the Authorization header value themselves on
 * each authenticated method; the client adds no credentials. create() and create(url) build a
 * client that sends one async request at a time through a shared dispatcher and sleeps five
 * seconds before each network exchange, with only Gson conversion registered. create(context) and
 * create(url, context) add a 10 MiB disk cache, two interceptors that rewrite cache headers by
 * connectivity, a request inspector, and the RxJava2 adapter that Single and Observable methods
 * need.
 */
package com.evvirio.aungmyin.network

import android.content.Context
import android.os.SystemClock
import com.evvirio.aungmyin.viewobjects.AccKitLogin
import com.evvirio.aungmyin.viewobjects.AppDataList
import com.evvirio.aungmyin.viewobjects.BankInfos
import com.evvirio.aungmyin.viewobjects.Blog
import com.evvirio.aungmyin.viewobjects.BlogList
import com.evvirio.aungmyin.viewobjects.Categories
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.CertificateCourses
import com.evvirio.aungmyin.viewobjects.Certificates
import com.evvirio.aungmyin.viewobjects.ChangePassword
import com.evvirio.aungmyin.viewobjects.CheckKBZPayModel
import com.evvirio.aungmyin.viewobjects.CommentListModel
import com.evvirio.aungmyin.viewobjects.CommentModel
import com.evvirio.aungmyin.viewobjects.CommonFavorites
import com.evvirio.aungmyin.viewobjects.CouponCodeResponse
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.Courses
import com.evvirio.aungmyin.viewobjects.CoursesByCategory
import com.evvirio.aungmyin.viewobjects.DownloadVideoUrl
import com.evvirio.aungmyin.viewobjects.DownloadVideoUrls
import com.evvirio.aungmyin.viewobjects.Faqs
import com.evvirio.aungmyin.viewobjects.FavoriteStatus
import com.evvirio.aungmyin.viewobjects.FbLogin
import com.evvirio.aungmyin.viewobjects.FreeCourses
import com.evvirio.aungmyin.viewobjects.GoogleLogin
import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import com.evvirio.aungmyin.viewobjects.InteractiveList
import com.evvirio.aungmyin.viewobjects.KBZPayModel
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Lectures
import com.evvirio.aungmyin.viewobjects.Login
import com.evvirio.aungmyin.viewobjects.LoginTypes
import com.evvirio.aungmyin.viewobjects.Logout
import com.evvirio.aungmyin.viewobjects.PopularCourses
import com.evvirio.aungmyin.viewobjects.ProfileUpdateStatus
import com.evvirio.aungmyin.viewobjects.QnAList
import com.evvirio.aungmyin.viewobjects.QuizResult
import com.evvirio.aungmyin.viewobjects.RatingModel
import com.evvirio.aungmyin.viewobjects.RecentVideoPost
import com.evvirio.aungmyin.viewobjects.RecentVideos
import com.evvirio.aungmyin.viewobjects.RecommendedCourses
import com.evvirio.aungmyin.viewobjects.Register
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourses
import com.evvirio.aungmyin.viewobjects.RelatedCourses
import com.evvirio.aungmyin.viewobjects.SearchCourses
import com.evvirio.aungmyin.viewobjects.Section
import com.evvirio.aungmyin.viewobjects.Sections
import com.evvirio.aungmyin.viewobjects.SendEmailPasswordReset
import com.evvirio.aungmyin.viewobjects.SliderImage
import com.evvirio.aungmyin.viewobjects.SubscriptionModel
import com.evvirio.aungmyin.viewobjects.SubscriptionPackages
import com.evvirio.aungmyin.viewobjects.SubscriptionSection
import com.evvirio.aungmyin.viewobjects.TermsAndCondition
import com.evvirio.aungmyin.viewobjects.Trainers
import com.evvirio.aungmyin.viewobjects.UserPackage
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.evvirio.aungmyin.viewobjects.UserToken
import com.evvirio.aungmyin.viewobjects.VideoPathModel
import com.evvirio.aungmyin.viewobjects.WatchingDurationResponse
import com.blankj.utilcode.util.NetworkUtils
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ELearningApi {

    // [ get courses related api ] //
    @GET("slider")
    fun getSliderData(@Header("Authorization") token: String): Call<SliderImage>

    /**
     * Uses the same RecommendedCourses model as getCertificateRecommendedCourses, so a change to
     * that model affects both endpoints.
     */
    @GET("v3/recommendedcourses")
    fun getRecommendedCourses(@Header("Authorization") token: String): Call<RecommendedCourses>

    @GET("v3/popular-courses")
    fun getPopularCourses(@Header("Authorization") token: String): Call<PopularCourses>

    /**
     * The page number becomes a query parameter, e.g. page = 2 gives GET v3/freecourses?page=2;
     * the FreeCourses model is shared with getCertificateFreeCourses.
     */
    @GET("v3/freecourses")
    fun getFreeCourses(@Header("Authorization") token: String, @Query("page") page: Int): Call<FreeCourses>

    @GET("categories")
    fun getCategories(@Header("Authorization") token: String): Call<Categories>

    /**
     * The fixed Content-Type header goes out on a GET with no body; it has no effect on how the
     * response is parsed.
     */
    @GET("categories/{id}/courses")
    @Headers("Content-Type: application/json")
    fun getCoursesByCategory(@Path("id") id: String, @Header("Authorization") token: String): Call<CoursesByCategory>

    @GET("certificate-categories")
    fun getCertificateCategories(@Header("Authorization") token: String): Call<Categories>

    /**
     * Reuses the CoursesByCategory model of getCoursesByCategory, so changes to that model affect
     * both endpoints.
     */
    @GET("certificate-categories/{id}")
    @Headers("Content-Type: application/json")
    fun getCoursesByCertificateCategory(@Path("id") id: String, @Header("Authorization") token: String): Call<CoursesByCategory>

    @GET("v3/courses/{id}")
    fun getCourseDetail(@Path("id") id: String, @Header("Authorization") token: String): Call<CourseDetail>

    @GET("v3/courses/relatedcourses/{id}")
    fun getRelatedCourses(@Path("id") id: String, @Header("Authorization") token: String): Call<RelatedCourses>

    /**
     * A POST with no body: the id in the path and the token are the only inputs.
     */
    @POST("courses/{id}/favorites")
    fun doCourseFavorite(@Path("id") id: String, @Header("Authorization") token: String): Call<FavoriteStatus>

    @GET("favorite-lists")
    fun getFavoriteCourseList(@Header("Authorization") token: String): Call<CommonFavorites>

    @GET("favorite-courses")
    fun getFavoriteCourses(@Header("Authorization") token: String): Call<Courses>

    /**
     * Form-encoded: the keyword is sent in the body as keyword=<value>, with Retrofit applying URL
     * encoding, so the caller does no escaping of spaces or non-ASCII text.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("courses/search/v2")
    @FormUrlEncoded
    fun searchCourses(@Field("keyword") keyword: String, @Header("Authorization") token: String): Call<SearchCourses>

    @GET("v3/certi_courses/{id}")
    fun getCertificateCourseDetail(@Path("id") id: String, @Header("Authorization") token: String): Call<CertificateCourseDetail>

    @GET("free-certicourses")
    fun getCertificateFreeCourses(@Header("Authorization") token: String, @Query("page") page: Int): Call<FreeCourses>

    @GET("popular-certicourses")
    fun getCertificatePopularCourses(@Header("Authorization") token: String): Call<PopularCourses>

    @GET("recommend-certicourses")
    fun getCertificateRecommendedCourses(@Header("Authorization") token: String): Call<RecommendedCourses>

    @POST("certificate-courses/favorites/{id}")
    fun doCertificateCourseFavorite(@Path("id") id: String, @Header("Authorization") token: String): Call<FavoriteStatus>

    @GET("favorite-certificate-courses")
    fun getCertificateFavoriteCourses(@Header("Authorization") token: String): Call<Courses>

    @GET("v3/certi-courses/related-certi-courses/{id}")
    fun getRelatedCertificateCourses(@Path("id") id: String, @Header("Authorization") token: String): Call<RelatedCertiCourses>

    /**
     * One of the few calls with no Authorization header, so the caller needs no token for it.
     */
    @GET("bankinformations")
    @Headers("Content-Type: application/json")
    fun getBankInfos(): Call<BankInfos>

    @GET("certificate-lists")
    @Headers("Content-Type: application/json")
    fun getCertificateList(@Header("Authorization") token: String): Call<Certificates>

    /**
     * Takes an Int id where most course calls take String ids; the path is built the same way
     * either way.
     */
    @GET("certificate-videopath/{id}")
    fun getBuyVideoUrl(@Header("Authorization") token: String, @Path("id") id: Int): Call<VideoPathModel>

    /**
     * Same endpoint and arguments as callCertificateNextLectureBySection; this variant returns a
     * Single and so needs a client with the RxJava2 adapter, which only the context-taking create
     * functions register. Each qMap entry is appended as a query parameter.
     */
    @GET("v3/lecture/certificate-course/{id}")
    fun getCertificateNextLectureBySection(@Header("Authorization") token: String, @Path("id") id: String, @QueryMap qMap: Map<String, String>): Single<Sections>

    @GET("v3/lecture/certificate-course/{id}")
    fun callCertificateNextLectureBySection(@Header("Authorization") token: String, @Path("id") id: String, @QueryMap qMap: Map<String, String>): Call<Sections>

    /**
     * Shares the user-answers path with the bodyless buyCourse(); here the caller supplies the
     * JSON RequestBody.
     */
    @POST("user-answers")
    @Headers("Content-Type: application/json")
    fun sendCertificateQuizResult(@Header("Authorization") token: String, @Body body: RequestBody): Call<QuizResult>

    /**
     * Despite the certificate path, it returns the same DownloadVideoUrl model as
     * getDownloadVideoUrl.
     */
    @POST("download-certificate/{id}")
    fun getBuyCourseDownloadVideoUrl(@Path("id") id: String, @Header("Authorization") token: String): Call<DownloadVideoUrl>

    @GET("purchase-courses-list")
    fun buyCourseList(@Header("Authorization") token: String): Call<CertificateCourses>


// -----------------------------------------------------------------------------------------
    // [ login, signup and profile related api ] //
    @Headers("Content-Type: application/json")
    @POST("register")
    fun registerUser(@Body body: RequestBody): Call<Register>

    /**
     * Returns an Observable, so it needs a Retrofit instance from create(context) or create(url,
     * context), which register the RxJava2 adapter; it takes no token.
     */
    @GET("usertypes")
    fun getLoginType(): Observable<LoginTypes>

    @GET("contents")
    fun getLectures(@Header("Authorization") token: String): Call<Lectures>

    @GET("blogs")
    fun getBlogList(@Header("Authorization") token: String, @QueryMap qMap: Map<String, String>): Single<BlogList>

    /**
     * Call-based twin of getNextLectureBySection: both hit v3/lecture/course/{id} with the same
     * arguments, so a change to one path has to be mirrored in the other.
     */
    @GET("v3/lecture/course/{id}")
    fun callNextLectureBySection(@Header("Authorization") token: String, @Path("id") id: String, @QueryMap qMap: Map<String, String>): Call<Sections>

    @GET("v3/lecture/course/{id}")
    fun getNextLectureBySection(@Header("Authorization") token: String, @Path("id") id: String, @QueryMap qMap: Map<String, String>): Single<Sections>

    @GET("contents/{id}")
    fun getLectureDetailRx(@Header("Authorization") token: String, @Path("id") id: String): Observable<Lecture>


    @GET("trainers")
    fun getTrainers(@Header("Authorization") token: String): Call<Trainers>

    @POST("download/{id}")
    fun getDownloadVideoUrl(@Path("id") id: String, @Header("Authorization") token: String): Call<DownloadVideoUrl>

    /**
     * Sends no Authorization header; anything the caller needs to identify itself must be inside
     * the body.
     */
    @POST("download-all")
    fun getDownloadVideoUrls(@Body body: RequestBody): Call<DownloadVideoUrls>

    @Headers("Content-Type: application/json")
    @POST("login")
    fun loginUser(@Body body: RequestBody): Call<Login>

    @Headers("Content-Type: application/json")
    @POST(value = "logout")
    fun logOut(@Body body: RequestBody, @Header("Authorization") token: String): Call<Logout>

    @Headers("Content-Type: application/json")
    @POST("facebook-login")
    fun fbLogin(@Body body: RequestBody, @Header("Authorization") token: String): Call<FbLogin>

    @Headers("Content-Type: application/json")
    @POST("google-login")
    fun googleLogin(@Body body: RequestBody): Call<GoogleLogin>

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("password-reset")
    @FormUrlEncoded
    fun sendEmailPasswordReset(@Field("email") email: String): Call<SendEmailPasswordReset>

    /**
     * getUserProfile and getUserProfileRx hit the same profile path; choose by calling style,
     * keeping in mind that the Rx form needs the RxJava2 adapter.
     */
    @GET("profile")
    fun getUserProfile(@Header("Authorization") token: String): Call<UserProfile>

    @GET("profile")
    fun getUserProfileRx(@Header("Authorization") token: String): Observable<UserProfile>

    @Headers("Content-Type: application/json")
    @POST("accountkit-login")
    fun accountKitLogin(@Body body: RequestBody): Call<AccKitLogin>

    @Headers("Content-Type: application/json")
    @POST("refresh-token")
    fun getNewToken(@Body body: RequestBody): Call<UserToken>

    @Headers("Content-Type: application/json")
    @POST("change-password")
    fun changePassword(@Body body: RequestBody, @Header("Authorization") token: String): Call<ChangePassword>

    /**
     * The user id goes into the path and the changes into the JSON body, e.g. id "42" posts to
     * users/42.
     */
    @Headers("Content-Type: application/json")
    @POST("users/{id}")
    fun editUserProfile(@Path("id") id: String, @Body body: RequestBody, @Header("Authorization") token: String): Call<ProfileUpdateStatus>


// ------------------------------------------------------------------------------------
    // [ For applications related api ]
    @Headers("Content-Type: application/json")
    @POST("applications")
    fun getApplication(@Body body: RequestBody): Call<AppDataList>


// --------------------------------------------------------------------------------------
    // [ For notifications related api ]
    @Headers("Content-Type: application/json")
    @POST("device-token")
    fun sendFcmRegisterToken(@Header("Authorization") token: String, @Body body: RequestBody): Call<SendEmailPasswordReset>


// --------------------------------------------------------------------------------------
    // [ For recently video related api ]
    @GET("recentvideo-lists")
    @Headers("Content-Type: application/json")
    fun getRecentlyVideo(@Header("Authorization") token: String): Call<RecentVideos>

    @Headers("Content-Type: application/json")
    @POST("recents")
    fun sendPlayedVideo(@Body body: RequestBody, @Header("Authorization") token: String): Call<RecentVideoPost>

    /**
     * Returns the same RecentVideoPost model as sendPlayedVideo and sendPlayedCertificateVideo,
     * though it posts to recent-video-delete.
     */
    @Headers("Content-Type: application/json")
    @POST("recent-video-delete")
    fun sendDownloadedVideo(@Body body: RequestBody, @Header("Authorization") token: String): Call<RecentVideoPost>

    @Headers("Content-Type: application/json")
    @POST("certificate-recents")
    fun sendPlayedCertificateVideo(@Body body: RequestBody, @Header("Authorization") token: String): Call<RecentVideoPost>


// --------------------------------------------------------------------------------------
    // [ For video path related api ]
    @GET("contents/{id}/video-path")
    fun getVideoUrl(@Header("Authorization") token: String, @Path("id") id: Int): Call<VideoPathModel>


// --------------------------------------------------------------------------------------
    // [ For interactive related api ]
    @POST("video_user_answers")
    fun postInteractiveAnswer(@Body body: RequestBody, @Header("Authorization") token: String): Call<InteractiveAnswer>

    /**
     * POST with the id in the path plus a body; the token comes first in this parameter list,
     * unlike most calls, which matters for callers passing arguments by position.
     */
    @POST("video_question_answers/{id}")
    fun getInteractive(@Header("Authorization") token: String, @Path("id") id: Int, @Body body: RequestBody): Call<InteractiveList>


// --------------------------------------------------------------------------------------
    // [ For watching duration related api ]
    @POST("total_duration_and_count")
    fun sendWatchingDuration(@Body body: RequestBody, @Header("Authorization") token: String): Call<WatchingDurationResponse>


// -------------------------------------------------------------------------------------
    // [ For terms and condition ]
    @GET("terms-condition")
    fun getTermsAndCondition(): Call<TermsAndCondition>


// --------------------------------------------------------------------------------------
    // [ For subscription related api ]
    @GET("text-subscription")
    fun getSubscriptionSection(): Call<SubscriptionSection>

    @GET("packages")
    fun getSubscritionPackage(@Header("Authorization") token: String): Call<SubscriptionPackages>

    @POST("top_up_coupon")
    fun sendCouponCode(@Body body: RequestBody, @Header("Authorization") token: String): Call<CouponCodeResponse>


// --------------------------------------------------------------------------------------
    // [ For faq ]
    @GET("faqs")
    @Headers("Content-Type: application/json")
    fun getFaq(): Call<Faqs>


// -------------------------------------------------------------------------------------------
    // [ Question and answer related api ]
    @GET("question-answers/{id}")
    @Headers("Content-Type: application/json")
    fun getQnAList(@Path("id") id: Int, @Header("Authorization") token: String): Call<QnAList>

    /**
     * Overloads buyCourse: this no-argument form posts with no body to user-answers, the same path
     * as sendCertificateQuizResult, and asks Gson to convert the response into a String.
     */
    @Headers("Content-Type: application/json")
    @POST("user-answers")
    fun buyCourse(): Call<String>

    /**
     * The {type} segment picks the resource, e.g. type "abc" gives POST abc/comment; the comment
     * fields travel as query parameters from qMap, not in a body.
     */
    @POST("{type}/comment")
    fun callComment(
        @Path("type") type: String,
        @Header("Authorization") token: String,
        @QueryMap qMap: Map<String, String>): Single<CommentModel>

    @POST("purchase-courses")
    fun buyCourse(
        @Header("Authorization") token: String,
        @Body body: RequestBody
    ): Call<SubscriptionModel>

    @POST("subscriptions")
    fun subscription(
        @Header("Authorization") token: String,
        @Body body: RequestBody
    ): Call<SubscriptionModel>

    /**
     * Built like callComment: {type} prefixes ratings, and the values ride as qMap query
     * parameters.
     */
    @POST("{type}/ratings")
    fun callRating(
        @Path("type") type: String,
        @Header("Authorization") token: String,
        @QueryMap qMap: Map<String, String>): Single<RatingModel>

    /**
     * Submit here and check in callCheckKBZPay are separate GETs; both carry their parameters in
     * qMap and return Singles, so they need the Rx-capable client.
     */
    @GET("payment/submit/kbz")
    fun callKBZPay(@Header("Authorization") token: String,
                    @QueryMap qMap: Map<String, String>)
            : Single<KBZPayModel>

    @GET("payment/check/kbz")
    fun callCheckKBZPay(@Header("Authorization") token: String,
                           @QueryMap qMap: Map<String, String>)
            : Single<CheckKBZPayModel>

    /**
     * Posts to profile/v3, but the response is parsed into the same UserProfile model as the GET
     * profile calls.
     */
    @POST("profile/v3")
    fun setLoginType(
        @Body body: RequestBody,
        @Header("Authorization") token: String
    ): Observable<UserProfile>

    /**
     * Two path segments, e.g. type "abc" and id "7" give GET v3/comment/abc/7, plus any qMap query
     * parameters.
     */
    @GET("v3/comment/{type}/{id}")
    fun callCommentList(
        @Path("type") type: String,
        @Path("id") id: String, @Header("Authorization") token: String,
        @QueryMap qMap: Map<String, String>): Single<CommentListModel>

    @GET("v3/content/section/{id}")
    fun getSection(
        @Path("id") id: String,
        @Header("Authorization") token: String
    ): Observable<Section>

    /**
     * Posts the form field package_id to the same subscriptions path that subscription() posts a
     * RequestBody to; the two differ in encoding and in response model, UserPackage versus
     * SubscriptionModel.
     */
    @FormUrlEncoded
    @POST("subscriptions")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun loadSubscription(@Field("package_id") packageId: String, @Header("Authorization") token: String): Call<UserPackage>

    @GET("blogs/{id}")
    fun getBlogDetail(@Path("id") id: String, @Header("Authorization") token: String): Call<Blog>


    /**
     * Holds the factory functions and the state they share: one Dispatcher reused by every client
     * from create(url), and interceptor objects created once and shared by every client built with
     * a context.
     */
    companion object {

        // Retrofit requires the base URL to end in "/". The endpoint paths have no leading slash,
        // so they resolve under "api/"; a leading "/" would drop that segment.
        // The system property "aungmyin.baseUrl", when given, points the app at another server.
        private val BASE_URL = System.getProperty("aungmyin.baseUrl") ?: "https://elearning.example/api/"

        private const val HEADER_PRAGMA = "Pragma"
        private const val HEADER_CACHE_CONTROL = "Cache-Control"

        // Shared by every client built through create(url), so they all draw on one queue and one
        // thread pool; because it is a public var, reassigning it affects only clients created
        // afterwards.
        var dispatcher = Dispatcher()

        fun create(): ELearningApi {
            // HttpUrl.parse returns null for a string it cannot parse, such as one without an http
            // or https scheme, and the !! then throws a NullPointerException here.
            val url = HttpUrl.parse(BASE_URL)!!
            return create(url)
        }

        // client with an http cache
        fun create(context: Context): ELearningApi {
            // Same parse-or-throw step as create(); passing the context on selects the cached
            // client.
            val url = HttpUrl.parse(BASE_URL)!!
            return create(url, context)
        }

        // delays every network request by five seconds
        private val interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // SystemClock.sleep blocks the OkHttp worker thread and is not cut short by
                // interrupts. Combined with maxRequests = 1, queued async calls run back to back,
                // so three enqueued calls take at least 15 seconds in total.
                SystemClock.sleep(5000)
                // Forwards the request unchanged; the delay comes before the exchange, not after
                // it.
                return chain.proceed(chain.request())
            }

        }

        fun create(url: HttpUrl): ELearningApi {
            // Since the dispatcher is shared, setting one request at a time here limits every
            // create(url) client, including earlier ones; OkHttp counts only enqueued calls
            // against this limit, not synchronous execute() calls.
            dispatcher.maxRequests = 1
            // No call adapter factory is added, so only Call-returning methods suit this instance,
            // and Single- or Observable-returning methods are for the context-based clients.
            // Proxy.NO_PROXY makes it connect directly, ignoring any system proxy.
            return Retrofit.Builder()
                .baseUrl(url)
                .client(
                    OkHttpClient
                        .Builder()
                        .proxy(Proxy.NO_PROXY)
                        .addNetworkInterceptor(interceptor)
                        .dispatcher(dispatcher)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ELearningApi::class.java)
        }

        // create() function with an http cache
        fun create(url: HttpUrl, context: Context): ELearningApi {
            // Stays null if building the cache throws; OkHttpClient.Builder.cache(null) then
            // leaves the client with no cache, so requests still work but nothing is stored.
            var cache: Cache? = null
            try {
                // 10 * 1024 * 1024 = 10,485,760 bytes is the disk limit after which OkHttp evicts
                // older entries; the directory is http-cache inside the app's cache directory.
                cache = Cache(File(context.cacheDir, "http-cache"), (10 * 1024 * 1024).toLong())
            } catch (e: Exception) {
            }

            // Application interceptors run in the order added: ChuckInterceptor is outermost, so
            // it records the request before offlineCacheInterceptor rewrites it.
            // onlineCacheInterceptor is a network interceptor, so it runs only when a request
            // actually reaches the network, after the cache has been consulted.
            val client = OkHttpClient.Builder()
                .addInterceptor(ChuckInterceptor(context))
                .addInterceptor(offlineCacheInterceptor)
                .addNetworkInterceptor(onlineCacheInterceptor)
                .cache(cache)
                .proxy(Proxy.NO_PROXY)
                .build()

            // Unlike create(url), this instance has the RxJava2 adapter, no shared one-request
            // limit and no five-second delay.
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ELearningApi::class.java)
        }

        // 			You can put offlineCacheInterceptor as an interceptor or networkInterceptor.
        private val offlineCacheInterceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                // Only when NetworkUtils reports no connection is the request rewritten; otherwise
                // it passes through as built.
                if (!NetworkUtils.isConnected()) {
                    // max-stale=604800 (7 × 24 × 3600 seconds) lets the cache answer with a stored
                    // response up to seven days past its freshness; with no usable stored response
                    // the request still goes on to the network.
                    val cacheControl = CacheControl.Builder().maxStale(7, TimeUnit.DAYS).build()
                    request = request.newBuilder()
                        .removeHeader(HEADER_PRAGMA)
                        .removeHeader(HEADER_CACHE_CONTROL)
                        .cacheControl(cacheControl)
                        .build()
                }

                // Proceeds with either the original or the rewritten request, so this interceptor
                // never ends a call on its own.
                return chain.proceed(request)
            }
        }

        // 			You can put onlineCacheInterceptor only as a networkInterceptor.
        private val onlineCacheInterceptor = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response? {
                // The response is fetched first and only its headers are rewritten; because this
                // runs as a network interceptor, the cache stores the rewritten version, so these
                // headers, not the server's, govern later cache hits.
                val response = chain.proceed(chain.request())
                val cacheControl: CacheControl

                // Connectivity is checked after the response arrives. When connected, max-age=0
                // marks the stored response stale at once, so the next online request goes to the
                // network, while offlineCacheInterceptor can still serve it for up to seven days.
                if (NetworkUtils.isConnected()) {
                    cacheControl = CacheControl.Builder()
                        .maxAge(0, TimeUnit.SECONDS)
                        .build()
                } else {
                    // Reached only if connectivity is reported lost by the time the response
                    // arrives; the stored response is then labelled max-stale=604800 instead.
                    cacheControl = CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build()
                }

                return response.newBuilder()
                    .removeHeader(HEADER_PRAGMA)
                    .removeHeader(HEADER_CACHE_CONTROL)
                    .header(HEADER_CACHE_CONTROL, cacheControl.toString())
                    .build()
            }
        }
    }
}

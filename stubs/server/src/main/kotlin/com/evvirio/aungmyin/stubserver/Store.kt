// Stand-in for the app's backend (the server behind ELearningApi), which cannot be had here: the
// data it serves, loaded from the seed files in resources/seed and kept in memory while it runs.
package com.evvirio.aungmyin.stubserver

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** An error answered as HTTP [code] with the body {"error": message}. */
class Fail(val code: Int, message: String) : Exception(message)

const val SUBSCRIBE = "Please subscribe to see this video"
const val BUY = "Please Buy to see this video"

fun now(plusMonths: Long = 0): String =
    LocalDateTime.now().plusMonths(plusMonths).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

// Seed shapes. Every parameter has a default so Gson builds them through the no-argument constructor.
class Lec(val id: Int = 0, val name: String = "", val nameMm: String? = null, val duration: Int? = null, val video: Boolean = false,
          val audio: Boolean = false, val pdf: Boolean = false, val isPreview: Int = 0, val downcheck: Int = 1)
class Sec(val id: Int = 0, val sectionNameEn: String? = null, val sectionNameMm: String? = null, val lectures: List<Lec> = listOf())
class Ans(val id: Int = 0, val answerText: String? = null, val answerTextMm: String? = null, val answerImage: String? = null,
          val correct: Boolean = false)
class Question(val questionId: Int = 0, val questionText: String? = null, val questionTextMm: String? = null, val score: Int = 1,
               val answer: List<Ans> = listOf(), val videoId: Int = 0, val startTime: Int = 0, val endTime: Int = 0,
               val position: String? = null, val explainTextEn: String? = null, val explainTextMm: String? = null)
class Course(val id: Int = 0, val type: Int = 1, val name: String = "", val nameMm: String? = null, val description: String? = null,
             val descriptionMm: String? = null, val objective: String? = null, val objectiveMm: String? = null,
             val level: String? = null, val image: String? = null, val landscapeImage: String? = null, val categoryId: Int = 0,
             val trainerId: Int = 0, val recommended: Boolean = false, var viewCount: Int = 0, val related: List<Int> = listOf(),
             val sections: List<Sec> = listOf(), val amount: Int? = null, val usdPrice: Int? = null,
             val quiz: List<Question> = listOf(), val createdAt: String = "2024-01-01 00:00:00") {
    var cert = false
    /** "c:<id>" for subscription courses, "q:<id>" for certificate courses: the key of favourites, comments, ratings. */
    val key get() = (if (cert) "q:" else "c:") + id
    val lectures get() = sections.flatMap { s -> s.lectures.map { s to it } }
}
class Catalogue(val trainers: List<JsonObject> = listOf(), val categories: List<JsonObject> = listOf(),
                val certificateCategories: List<JsonObject> = listOf(), val courses: List<Course> = listOf(),
                val certificateCourses: List<Course> = listOf(), val interactive: List<Question> = listOf())
class Comment(val id: Int = 0, val key: String = "", val userId: Int = 0, val text: String = "", val at: String = "",
              val reply: List<String> = listOf())

class User(var id: Int = 0, var name: String? = null, var email: String? = null, var password: String? = null,
           var phone: String? = null, var address: String? = null, var usertypeId: Int? = null, var provider: String = "email",
           var providerId: String? = null, var avatar: String? = null, var userPackage: Int = 0,
           var subscriptionMonth: String? = null, var subscriptionDate: String? = null, var packageExpire: String? = null,
           var createdAt: String = "2024-01-01 00:00:00") {
    val devices = linkedSetOf<String>()
    val favorites = linkedSetOf<String>()
    val bought = linkedSetOf<Int>()
    val certificates = linkedMapOf<Int, String>()     // certificate course id -> issue date
    val recents = linkedMapOf<Int, Long>()            // lecture id -> seconds, oldest first
    val watch = linkedMapOf<Int, IntArray>()          // lecture id -> [seconds watched, times]
    val downloads = linkedSetOf<Int>()
    val seen = linkedSetOf<Int>()                     // lectures whose video was played
    val interactive = linkedMapOf<Int, Int>()         // question id -> answer id
    var deviceToken: String? = null
    val code get() = "AM%05d".format(id)
    val subscribed get() = userPackage == 1 && (packageExpire ?: "9") > now()
}
class Seeds(val users: List<User> = listOf(), val comments: List<Comment> = listOf())

/** A payment recorded by the stand-in; it stays "pending" until a test marks it done. */
class Order(val id: String, val userId: Int, val kind: String, val itemId: Int, val scheme: String?, var status: String = "pending")

class Store {
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .serializeNulls().disableHtmlEscaping().create()
    private fun <T> seed(name: String, type: Class<T>): T =
        javaClass.getResourceAsStream("/seed/$name.json")!!.reader(Charsets.UTF_8).use { gson.fromJson(it, type) }

    val cat: Catalogue = seed("catalogue", Catalogue::class.java).also { c -> c.certificateCourses.forEach { it.cert = true } }
    val info: JsonObject = seed("info", JsonObject::class.java)
    val users = linkedMapOf<Int, User>()
    val comments = mutableListOf<Comment>()
    val ratings = linkedMapOf<String, MutableMap<Int, Int>>()   // course key -> user id -> stars
    val tokens = hashMapOf<String, Int>()
    val blacklist = hashSetOf<String>()
    val orders = linkedMapOf<String, Order>()
    val avatars = hashMapOf<Int, ByteArray>()
    val resets = mutableListOf<Int>()                           // password-reset requests (user ids)

    init {
        seed("users", Seeds::class.java).let { s -> s.users.forEach { users[it.id] = it }; comments += s.comments }
    }

    fun list(name: String): JsonArray = info.getAsJsonArray(name)
    fun allCourses() = cat.courses + cat.certificateCourses
    fun course(id: Int?, cert: Boolean) = (if (cert) cat.certificateCourses else cat.courses).find { it.id == id }
        ?: throw Fail(404, "Course not found")
    fun lecture(id: Int?): Triple<Course, Sec, Lec> = allCourses().firstNotNullOfOrNull { c ->
        c.lectures.find { it.second.id == id }?.let { Triple(c, it.first, it.second) } } ?: throw Fail(404, "Lecture not found")
    fun trainer(c: Course) = cat.trainers.find { it["id"].asInt == c.trainerId }
    fun category(c: Course) = (if (c.cert) cat.certificateCategories else cat.categories).find { it["id"].asInt == c.categoryId }

    fun byEmail(email: String) = users.values.find { it.email.equals(email, true) }
        ?: throw IllegalArgumentException("no account $email")
    fun issue(u: User): String = ("stub." + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = u.id }
    fun newUser(init: User.() -> Unit) = User(id = (users.keys.maxOrNull() ?: 0) + 1, createdAt = now()).apply(init)
        .also { users[it.id] = it }

    /** Free course, preview lecture, subscription (subscription courses) or purchase. */
    fun entitled(u: User?, c: Course, l: Lec) =
        (!c.cert && c.type == 0) || l.isPreview == 1 || (u != null && (c.id in u.bought || (!c.cert && u.subscribed)))

    fun subscribe(u: User) {
        val pending = orders.values.lastOrNull { it.userId == u.id && it.kind == "subscription" && it.status == "pending" }
        val pkg = list("packages").map { it.asJsonObject }.find { it["id"].asInt == pending?.itemId }
        val month = pkg?.get("month")?.asString ?: "1 Month"
        u.userPackage = 1; u.subscriptionMonth = month; u.subscriptionDate = now()
        u.packageExpire = now(month.takeWhile { it.isDigit() }.toLongOrNull() ?: 1)
        orders.values.filter { it.userId == u.id && it.kind == "subscription" }.forEach { it.status = "approved" }
    }

    fun buy(u: User, courseId: Int) {
        require(allCourses().any { it.id == courseId }) { "no course $courseId" }
        u.bought += courseId
        orders.values.filter { it.userId == u.id && it.kind == "course" && it.itemId == courseId }.forEach { it.status = "approved" }
    }
}

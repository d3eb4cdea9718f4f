// Stand-in for the app's backend (the server behind ELearningApi), which cannot be had here: the
// /api/ endpoints the app calls, answered with the JSON names its view objects read.
package com.evvirio.aungmyin.stubserver

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID

/** One request: the path segments the route matched, and query, form and JSON fields merged in [p]. */
class Req(val vars: List<String>, val p: Map<String, String>, val body: JsonObject?, val auth: String?, val url: String) {
    fun str(k: String) = p[k]?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
    fun int(k: String) = str(k)?.toDoubleOrNull()?.toInt()
    fun id(i: Int = 0) = vars[i].toIntOrNull() ?: throw Fail(404, "Not found")
}

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val Boolean.i get() = if (this) 1 else 0
private val OK = mapOf("message" to "success")

class Api(private val s: Store, private val appVersion: () -> String) {
    private val routes = mutableListOf<Triple<String, Regex, (Req) -> Any?>>()
    /** A route open to all, e.g. "POST login"; "{}" stands for a path segment. */
    private fun open(spec: String, h: (Req) -> Any?) { routes += Triple(spec.substringBefore(' '), Regex(spec.substringAfter(' ').replace("{}", "([^/]+)")), h) }
    /** A route for a signed-in user (Authorization: Bearer <token>). */
    private fun on(spec: String, h: (Req, User) -> Any?) = open(spec) { h(it, user(it)) }

    /** Answers [method] /api/[path] with the HTTP status and the JSON text. */
    fun call(method: String, path: String, p: Map<String, String>, body: JsonObject?, auth: String?, url: String): Pair<Int, String> {
        val hits = routes.filter { it.second.matches(path) }
        val route = hits.find { it.first == method } ?: return if (hits.isEmpty()) 404 to err("Not found") else 405 to err("Method not allowed")
        val req = Req(route.second.matchEntire(path)!!.groupValues.drop(1), p, body, auth, url)
        return try { 200 to s.gson.toJson(synchronized(s) { route.third(req) }) } catch (f: Fail) { f.code to err(f.message!!) }
    }
    private fun err(m: String) = s.gson.toJson(mapOf("error" to m))

    // ---- "Authorization: Bearer <token>"
    private fun token(r: Req) = r.auth?.trim()?.takeIf { it.startsWith("Bearer ") && it.length > 7 }?.substring(7)?.trim()
        ?: throw Fail(401, "Token not provided")
    private fun who(t: String, unknown: String): User {
        if (t in s.blacklist) throw Fail(401, "The token has been blacklisted")
        return s.tokens[t]?.let { s.users[it] } ?: throw Fail(401, unknown)
    }
    private fun user(r: Req) = who(token(r), "Token expired")

    // ---- shapes: seed objects as JSON (snake_case names) less what the app must not see, plus computed fields
    private fun tree(o: Any, vararg drop: String) = s.gson.toJsonTree(o).asJsonObject.apply { drop.forEach { remove(it) } }
    private fun JsonObject.with(vararg kv: Pair<String, Any?>) = apply { kv.forEach { (k, v) -> add(k, s.gson.toJsonTree(v)) } }
    private fun date(d: String) = mapOf("date" to "$d.000000", "timezone_type" to 3, "timezone" to "Asia/Yangon")
    private fun profile(u: User) = linkedMapOf("id" to u.id, "usertype_id" to u.usertypeId, "user_code" to u.code,
        "avatar" to u.avatar, "name" to u.name, "email" to u.email, "phone" to u.phone, "address" to u.address,
        "package_expire" to u.packageExpire.takeIf { u.subscribed }, "free_user" to (!u.subscribed).i, "role" to "user",
        "provider" to u.provider, "provider-id" to u.providerId, "user_package" to u.subscribed.i,
        "user_subscription_month" to u.subscriptionMonth.takeIf { u.subscribed },
        "user_subscription_date" to u.subscriptionDate?.takeIf { u.subscribed }?.let { date(it) }, "created_at" to u.createdAt,
        "subscription" to u.packageExpire?.takeIf { u.subscribed }?.take(10), "code_no" to u.phone)
    private fun session(u: User) = profile(u) + ("token" to s.issue(u))

    private fun item(c: Course, u: User?): JsonObject {
        val stars = s.ratings[c.key]?.values.orEmpty()
        return tree(c, "sections", "quiz", "related", "recommended", "cert", "category_id", "trainer_id").with(
            "landscape_image" to (c.landscapeImage ?: c.image?.replace(".png", "w.png")), "type" to if (c.cert) 2 else c.type, "is_premium" to (c.cert || c.type != 0).i,
            "is_favorited" to (u != null && c.key in u.favorites).i, "rating_user_count" to stars.size,
            "average_rating" to if (stars.isEmpty()) 0.0 else Math.round(stars.average() * 10) / 10.0,
            "category" to listOfNotNull(s.category(c)), "trainer" to listOfNotNull(s.trainer(c)))
    }
    private fun items(u: User, cs: List<Course>) = mapOf("data" to cs.map { item(it, u) })

    /** A lecture; its video, audio and PDF paths are "" (not null) when the user may not open them. */
    private fun lec(c: Course, sec: Sec, l: Lec, u: User?): JsonObject {
        val ok = s.entitled(u, c, l)
        fun path(has: Boolean, p: String) = if (!has) null else if (ok) "/files/$p" else ""
        return tree(l, "video", "audio", "pdf").with("section_id" to sec.id, "sort_id" to sec.lectures.indexOf(l) + 1,
            "audio_duration" to l.duration.takeIf { l.audio }, "video_path" to path(l.video, "video/${l.id}/index.m3u8"),
            "audio_path" to path(l.audio, "audio/${l.id}.mp3"), "pdf_path" to path(l.pdf, "pdf/${l.id}.pdf"),
            "downcheck" to (ok && l.video).i * l.downcheck)
    }
    private fun detail(c: Course, u: User): JsonObject {
        val ls = c.lectures.map { it.second }
        val secs = c.sections.map { sec -> tree(sec, "lectures").with("lectures" to sec.lectures.map { lec(c, sec, it, u) }) }
        return item(c, u).with("videos_count" to ls.count { it.video }, "audios_count" to ls.count { it.audio },
            "files_count" to ls.count { it.pdf }).apply {
            if (c.cert) with("course_lecture" to secs, "course_lecture_count" to ls.size, "purchase_course" to (c.id in u.bought).i,
                "check_certificate" to (c.id in u.certificates).i, "read_all_status" to ls.filter { it.video }.all { it.id in u.seen }.i)
            else with("usertype_id" to u.usertypeId, "section" to secs, "lecture_count" to ls.size,
                "user_acceptable" to (u.subscribed || c.id in u.bought).i)
        }
    }
    private fun quest(q: Question) = tree(q, "explain_text_en", "explain_text_mm")
        .with("answer" to q.answer.map { tree(it, "correct").with("answer_status" to null) })

    private fun page(r: Req, all: List<Any?>, per: Int, key: String = "data"): Map<String, Any?> {
        val last = maxOf(1, (all.size + per - 1) / per)
        val cur = maxOf(1, r.int("page") ?: 1)
        val rows = all.drop((cur - 1) * per).take(per)
        fun link(n: Int) = "${r.url}?page=$n"
        return linkedMapOf(key to rows, "links" to mapOf("first" to link(1), "last" to link(last),
            "prev" to link(cur - 1).takeIf { cur > 1 }, "next" to link(cur + 1).takeIf { cur < last }),
            "meta" to mapOf("current_page" to cur, "from" to ((cur - 1) * per + 1).takeIf { rows.isNotEmpty() }, "last_page" to last,
                "path" to r.url, "per_page" to per, "to" to ((cur - 1) * per + rows.size).takeIf { rows.isNotEmpty() }, "total" to all.size))
    }
    private fun certImage(u: User, c: Course) = "/files/cert/${u.id}_${c.id}.png"

    // ---- rules
    private fun signIn(u: User, r: Req): Map<String, Any?> {
        r.str("device_id")?.let { d ->
            if (d !in u.devices) { if (u.devices.size >= 2) throw Fail(403, "Only 2 devices Access"); u.devices += d }
        }
        r.int("usertype_id")?.takeIf { it > 0 && u.usertypeId == null }?.let { u.usertypeId = it }
        return session(u)
    }
    /** The sign-in stand-ins hand out "stub-fb:<email>", "stub-google:<email>" and "stub-phone:<phone>". */
    private fun social(r: Req, token: String?, prefix: String, provider: String): Any {
        // The token is read, not verified: the account is whatever follows the prefix, and no
        // Facebook, Google or SMS service is asked about it.
        val id = token?.takeIf { it.startsWith(prefix) }?.removePrefix(prefix)?.trim()?.ifEmpty { null } ?: throw Fail(401, "invalid_credentials")
        val phone = provider == "accountkit"
        val u = s.users.values.find { if (phone) it.phone == id else it.email.equals(id, true) } ?: s.newUser {
            this.provider = provider; providerId = id
            if (phone) this.phone = id else { email = id; name = id.substringBefore('@') }
        }
        return signIn(u, r)
    }
    private fun avatar(u: User, b64: String?) {
        b64 ?: return
        // Any text that decodes as Base64 is stored as the avatar, whatever its bytes are. Only
        // undecodable text gets the "must be an image" answer, so no check is made that the data
        // is a picture.
        s.avatars[u.id] = try { Base64.getMimeDecoder().decode(b64) } catch (e: IllegalArgumentException) { throw Fail(422, "The avatar must be an image.") }
        u.avatar = "/files/avatar/${u.id}.png?v=${System.currentTimeMillis()}"
    }
    private fun password(r: Req) = r.str("password")?.takeIf { it.length >= 6 } ?: throw Fail(422, "The password must be at least 6 characters.")
    private fun fav(r: Req, u: User, cert: Boolean): Any {
        val c = s.course(r.id(), cert)
        val on = !u.favorites.remove(c.key)
        if (on) u.favorites += c.key
        return mapOf("status" to on.i)
    }
    private fun courses(cert: Boolean) = if (cert) s.cat.certificateCourses else s.cat.courses
    private fun categories(u: User, cert: Boolean) = mapOf("data" to (if (cert) s.cat.certificateCategories else s.cat.categories).map { k ->
        k.deepCopy().with("courses" to courses(cert).filter { it.categoryId == k["id"].asInt }.map { item(it, u) })
    })
    private fun related(r: Req, u: User, cert: Boolean, idKey: String, listKey: String): Any {
        val c = s.course(r.id(), cert)
        val rel = courses(cert).filter { it.id in c.related }.ifEmpty { courses(cert).filter { it.categoryId == c.categoryId && it.id != c.id } }
        return mapOf(idKey to c.id, listKey to rel.map { item(it, u) })
    }
    /** The lectures after lecture_id (the rest of its section, then the next sections), paged. */
    private fun next(r: Req, u: User, cert: Boolean): Any {
        val c = s.course(r.id(), cert)
        val all = c.lectures
        val at = all.indexOfFirst { it.second.id == r.int("lecture_id") }
        val sec = c.sections.find { it.id == r.int("section_id") } ?: all.getOrNull(at)?.first
        val rest = if (at >= 0) all.drop(at + 1) else all.filter { it.first == sec }
        return mapOf("section_id" to sec?.id, "section_name_en" to sec?.sectionNameEn, "section_name_mm" to sec?.sectionNameMm) +
            page(r, rest.map { lec(c, it.first, it.second, u) }, 5, "lectures")
    }
    private fun video(r: Req, u: User): Any {
        val (c, _, l) = s.lecture(r.id())
        return when {
            !l.video -> mapOf("video" to null, "error" to "The requested video could not be found")
            !s.entitled(u, c, l) -> mapOf("video" to null, "error" to if (c.cert) BUY else SUBSCRIBE)
            else -> mapOf("video" to "/files/video/${l.id}/index.m3u8")
        }
    }
    private fun download(r: Req, u: User): Any {
        val (c, _, l) = s.lecture(r.id())
        if (!l.video || l.downcheck != 1) throw Fail(404, "Download is not available for this lecture")
        if (!s.entitled(u, c, l)) throw Fail(403, if (c.cert) BUY else SUBSCRIBE)
        return mapOf("data" to "/files/download/${l.id}.mp4")
    }
    private fun played(r: Req, u: User, id: Int?): Any {
        val l = s.lecture(id).third
        u.recents.remove(l.id); u.recents[l.id] = r.str("current_progress")?.toDoubleOrNull()?.toLong() ?: 0; u.seen += l.id
        return OK
    }
    private fun owned(u: User, id: Int?) = s.course(id, true).also { if (it.id !in u.bought) throw Fail(403, BUY) }
    private fun pay(r: Req, u: User, kind: String, item: Int, done: Boolean, already: String, exists: String) = when {
        done -> mapOf("message" to already)
        s.orders.values.any { it.userId == u.id && it.kind == kind && it.status == "pending" && (kind == "subscription" || it.itemId == item) } ->
            mapOf("error" to exists)
        else -> { order(u, kind, item, r.str("payment_scheme")); if (u.phone == null) u.phone = r.str("phone_no"); OK }
    }
    private fun order(u: User, kind: String, item: Int, scheme: String?) =
        Order("ORD%06d".format(s.orders.size + 1), u.id, kind, item, scheme).also { s.orders[it.id] = it }
    private fun packageId(r: Req) = r.int("package_id")?.takeIf { id -> s.list("packages").any { it.asJsonObject["id"].asInt == id } }
        ?: throw Fail(422, "The selected package id is invalid.")
    private fun certId(r: Req) = r.int("certi_course_id") ?: r.int("certificate_course_id") ?: r.int("course_id")
    private fun version(v: String) = v.split('.').joinToString("") { "%05d".format(it.trim().toIntOrNull() ?: 0) }

    init {
        // ---- accounts
        open("POST register") { r ->
            val email = r.str("email")?.takeIf { EMAIL.matches(it) } ?: throw Fail(422, "The email must be a valid email address.")
            if (s.users.values.any { it.email.equals(email, true) }) throw Fail(400, "The email has already been taken.")
            val name = r.str("name") ?: throw Fail(422, "The name field is required.")
            val pw = password(r)
            val u = s.newUser { this.name = name; this.email = email; password = pw; phone = r.str("phone"); address = r.str("address") }
            avatar(u, r.str("avatar"))
            session(u)
        }
        open("POST login") { r ->
            val u = s.users.values.find { it.email.equals(r.str("email"), true) } ?: throw Fail(404, "User account doesn't exist")
            if (u.password == null || u.password != r.p["password"]) throw Fail(401, "invalid_credentials")
            signIn(u, r)
        }
        open("POST facebook-login") { r -> social(r, r.str("facebook_token") ?: r.auth?.removePrefix("Bearer ")?.trim(), "stub-fb:", "facebook") }
        open("POST google-login") { r -> social(r, r.str("google_token"), "stub-google:", "google") }
        open("POST accountkit-login") { r -> social(r, r.str("accountkit_token"), "stub-phone:", "accountkit") }
        open("POST refresh-token") { r ->
            val t = r.str("token") ?: throw Fail(401, "Token not provided")
            val u = who(t, "Token Invalid")
            s.blacklist += t; s.tokens -= t
            mapOf("token" to s.issue(u))
        }
        on("POST logout") { r, u ->
            r.str("device_id")?.let { u.devices -= it }
            s.blacklist += token(r); s.tokens -= token(r)
            mapOf("message" to "Successfully logged out")
        }
        open("POST password-reset") { r ->
            val e = r.str("email")?.takeIf { EMAIL.matches(it) } ?: throw Fail(422, "The email must be a valid email address.")
            s.resets += (s.users.values.find { it.email.equals(e, true) } ?: throw Fail(404, "Email is wrong")).id
            mapOf("message" to "We have e-mailed your password reset link!")
        }
        on("POST change-password") { r, u ->
            if (u.password == null || u.password != r.p["old_password"]) throw Fail(400, "Not match your enter old password with your previous old password")
            u.password = password(r)
            mapOf("message" to "Password changed successfully.")
        }
        on("GET profile") { _, u -> profile(u) }
        on("POST profile/v3") { r, u ->
            val t = r.int("usertype_id")
            if (s.list("usertypes").none { it.asJsonObject["id"].asInt == t }) throw Fail(422, "The selected usertype id is invalid.")
            u.usertypeId = t
            profile(u)
        }
        on("POST users/{}") { r, u ->
            if (r.id() != u.id) throw Fail(404, "User not found")
            r.str("name")?.let { u.name = it }
            r.p["phone"]?.let { u.phone = it.trim().ifEmpty { null } }
            r.p["address"]?.let { u.address = it.trim() }
            avatar(u, r.str("avatar"))
            mapOf("success" to true)
        }
        open("GET usertypes") { mapOf("data" to s.list("usertypes")) }
        on("POST device-token") { r, u -> u.deviceToken = r.str("device_token"); OK }
        open("POST applications") { r ->
            val v = r.str("version_code") ?: throw Fail(422, "The version code field is required.")
            mapOf("data" to if (version(v) >= version(appVersion())) null else mapOf("id" to 1, "app_link" to "/files/app/aungmyin.apk",
                "app_version" to appVersion(), "status" to s.info["app"].asJsonObject["status"].asInt))
        }

        // ---- catalogue
        on("GET categories") { _, u -> categories(u, false) }
        on("GET certificate-categories") { _, u -> categories(u, true) }
        on("GET categories/{}/courses") { r, u -> items(u, s.cat.courses.filter { it.categoryId == r.id() }) }
        on("GET certificate-categories/{}") { r, u -> items(u, s.cat.certificateCourses.filter { it.categoryId == r.id() }) }
        on("GET v3/freecourses") { r, u -> page(r, s.cat.courses.filter { it.type == 0 }.map { item(it, u) }, 5) }
        on("GET v3/recommendedcourses") { _, u -> items(u, s.cat.courses.filter { it.recommended }) }
        on("GET v3/popular-courses") { _, u -> items(u, s.cat.courses.sortedByDescending { it.viewCount }.take(5)) }
        on("GET recommend-certicourses") { _, u -> items(u, s.cat.certificateCourses.filter { it.recommended }) }
        on("GET popular-certicourses") { _, u -> items(u, s.cat.certificateCourses.sortedByDescending { it.viewCount }.take(5)) }
        on("GET v3/courses/{}") { r, u -> detail(s.course(r.id(), false).also { it.viewCount++ }, u) }
        on("GET v3/certi_courses/{}") { r, u -> detail(s.course(r.id(), true).also { it.viewCount++ }, u) }
        on("GET v3/courses/relatedcourses/{}") { r, u -> related(r, u, false, "course_id", "related_courses") }
        on("GET v3/certi-courses/related-certi-courses/{}") { r, u -> related(r, u, true, "certi_course_id", "related_certi_courses") }
        on("POST courses/search/v2") { r, _ ->
            val k = r.p["keyword"]?.trim().orEmpty()
            mapOf("data" to s.allCourses().filter { k.isEmpty() || it.name.contains(k, true) || it.nameMm?.contains(k, true) == true }.map {
                mapOf("id" to it.id, "photo" to it.image, "name" to it.name, "name_mm" to it.nameMm, "type" to if (it.cert) 2 else it.type,
                    "trainers" to listOfNotNull(s.trainer(it)))
            })
        }
        on("GET v3/lecture/course/{}") { r, u -> next(r, u, false) }
        on("GET v3/lecture/certificate-course/{}") { r, u -> next(r, u, true) }
        open("GET text-subscription") { s.info["subscription"] }
        on("GET packages") { _, _ -> mapOf("data" to s.list("packages")) }
        open("GET bankinformations") { mapOf("data" to s.list("banks")) }
        open("GET terms-condition") { s.info["terms"].asJsonObject.deepCopy().apply { add("data", s.info["terms"]) } }
        open("GET faqs") { mapOf("data" to s.list("faqs")) }
        on("GET blogs") { r, _ -> page(r, s.list("blogs").map { it.asJsonObject.deepCopy().apply { remove("body"); remove("body_mm") } }, 5) }
        on("GET blogs/{}") { r, _ -> s.list("blogs").find { it.asJsonObject["id"].asInt == r.id() } ?: throw Fail(404, "Blog not found") }

        // ---- per user
        on("POST courses/{}/favorites") { r, u -> fav(r, u, false) }
        on("POST certificate-courses/favorites/{}") { r, u -> fav(r, u, true) }
        on("GET favorite-lists") { _, u ->
            mapOf("data" to u.favorites.mapNotNull { k -> s.allCourses().find { it.key == k } }.map { c ->
                mapOf("id" to c.id, "name" to c.name, "name_mm" to c.nameMm, "image" to c.image, "level" to c.level,
                    "trainer_name" to s.trainer(c)?.get("name"), "trainer_name_mm" to s.trainer(c)?.get("name_mm"), "favorite" to 1, "type" to if (c.cert) 2 else 1)
            })
        }
        on("GET v3/comment/{}/{}") { r, _ ->
            val c = s.course(r.id(1), r.vars[0].startsWith("certi"))
            page(r, s.comments.filter { it.key == c.key }.reversed().map { m ->
                val w = s.users[m.userId]
                mapOf("id" to m.id, "user_id" to m.userId, "user_name" to w?.name, "comment" to m.text, "created_at" to date(m.at),
                    "user_profile_image" to w?.avatar, "admin_reply" to m.reply.map { mapOf("reply" to it) })
            }, 5)
        }
        on("POST {}/comment") { r, u ->
            val c = s.course(r.int("course_id") ?: r.int("certi_course_id"), r.vars[0].startsWith("certi"))
            val text = r.str("comment") ?: throw Fail(422, "The comment field is required.")
            val m = Comment((s.comments.maxOfOrNull { it.id } ?: 0) + 1, c.key, u.id, text, now()).also { s.comments += it }
            mapOf("id" to m.id, "user_id" to "${u.id}", (if (c.cert) "certi_course_id" else "course_id") to "${c.id}",
                "comment" to text, "created_at" to m.at, "updated_at" to m.at)
        }
        on("POST {}/ratings") { r, u ->
            val c = s.course(r.int("course_id") ?: r.int("certi_course_id"), r.vars[0].startsWith("certi"))
            val stars = r.int("rating")?.takeIf { it in 1..5 } ?: throw Fail(422, "The rating must be between 1 and 5.")
            if (c.id !in u.bought && (c.cert || !u.subscribed)) mapOf("message" to
                if (c.cert) "Please buy this course to rate it." else "Your subscription expired. Please subscribe to rate this course.")
            else { s.ratings.getOrPut(c.key) { linkedMapOf() }[u.id] = stars; mapOf("message" to "Thank you for your rating.") }
        }
        on("POST recents") { r, u -> played(r, u, r.int("content_id")) }
        on("POST certificate-recents") { r, u -> played(r, u, r.int("lecture_id")) }
        on("GET recentvideo-lists") { _, u ->
            mapOf("data" to u.recents.entries.reversed().map { (id, at) ->
                val (c, _, l) = s.lecture(id)
                mapOf("id" to id, "name" to l.name, "name_mm" to l.nameMm, "current_progress" to at, "type" to if (c.cert) 2 else 1, "image" to c.image)
            })
        }
        on("POST recent-video-delete") { r, u ->
            val l = s.lecture(r.int("video_id")).third
            u.downloads += l.id; u.recents.remove(l.id)
            OK
        }
        on("POST total_duration_and_count") { r, u ->
            val l = s.lecture(r.int("video_id")).third
            u.watch.getOrPut(l.id) { IntArray(2) }.let { it[0] += r.int("duration") ?: 0; it[1]++ }
            OK
        }
        on("GET contents/{}/video-path") { r, u -> video(r, u) }
        on("GET certificate-videopath/{}") { r, u -> video(r, u) }
        on("POST download/{}") { r, u -> download(r, u) }
        on("POST download-certificate/{}") { r, u -> download(r, u) }
        on("POST video_question_answers/{}") { r, _ ->
            val l = s.lecture(r.id()).third
            mapOf("data" to s.cat.interactive.filter { it.videoId == l.id }.map { quest(it).with("video_name" to l.name) })
        }
        on("POST video_user_answers") { r, u ->
            val q = s.cat.interactive.find { it.questionId == r.int("question_id") } ?: throw Fail(404, "Question not found")
            val a = q.answer.find { it.id == r.int("answer_id") } ?: throw Fail(422, "The selected answer id is invalid.")
            val right = q.answer.first { it.correct }
            u.interactive[q.questionId] = a.id
            mapOf("status" to a.correct, "message_en" to if (a.correct) "Correct!" else "Wrong answer.",
                "message_mm" to if (a.correct) "အဖြေမှန်ပါသည်။" else "အဖြေမှားပါသည်။", "correct_answer" to right.answerText,
                "correct_answer_mm" to right.answerTextMm, "explain_text_en" to q.explainTextEn, "explain_text_mm" to q.explainTextMm)
        }
        on("GET question-answers/{}") { r, u -> owned(u, r.id()).let { c -> mapOf("data" to c.quiz.map { quest(it).with("certificate_course" to c.name) }) } }
        on("POST user-answers") { r, u ->
            val c = owned(u, r.int("certificate_course_id"))
            val picked = r.body?.get("data")?.takeIf { it.isJsonArray }?.asJsonArray?.associate { e ->
                val o = e.asJsonObject; val a = o["answer_id"]
                o["question_id"].asInt to (if (a.isJsonArray) a.asJsonArray.map { it.asInt } else listOf(a.asInt)).toSet()
            }.orEmpty()
            if (picked.isEmpty()) throw Fail(422, "Please choose at least one answer.")
            val total = c.quiz.sumOf { it.score }
            val got = c.quiz.filter { q -> picked[q.questionId] == q.answer.filter { it.correct }.map { it.id }.toSet() }.sumOf { it.score }
            val pass = got * 2 >= total
            if (pass) u.certificates.putIfAbsent(c.id, now())
            mapOf("message" to if (pass) "Congratulations, you passed." else "Sorry, you did not pass.",
                "data" to "Score: $got / $total\nResult: ${if (pass) "Passed" else "Failed"}", "certificate" to certImage(u, c).takeIf { pass })
        }
        on("GET certificate-lists") { _, u ->
            mapOf("data" to u.certificates.map { (id, at) ->
                val c = s.course(id, true)
                mapOf("id" to id, "certi_course_id" to id, "name" to c.name, "name_mm" to c.nameMm, "image" to certImage(u, c), "created_at" to at)
            })
        }
        on("GET purchase-courses-list") { _, u -> mapOf("data" to s.cat.certificateCourses.filter { it.id in u.bought }.map { detail(it, u) }) }

        // ---- payments: recorded, never completed here (only StubServer.markSubscribed / markBought do that)
        on("POST subscriptions") { r, u ->
            pay(r, u, "subscription", packageId(r), u.subscribed, "Already Subscribed.!", "Subscription package already exist.!")
        }
        on("POST purchase-courses") { r, u ->
            val c = s.course(certId(r), true)
            pay(r, u, "course", c.id, c.id in u.bought, "Already Bought.!", "Course purchase already exist.!")
        }
        on("GET payment/submit/kbz") { r, u ->
            val o = if ((r.int("type") ?: 1) == 1) order(u, "subscription", packageId(r), "KBZPAY") else order(u, "course", s.course(certId(r), true).id, "KBZPAY")
            // No KBZPay server is asked for a prepay order here. nonce_str and sign are random hex
            // from UUIDs, and prepay_id is the order id with "KP" in front. Nothing is actually
            // signed, even though sign_type says SHA256.
            fun hex() = UUID.randomUUID().toString().replace("-", "")
            mapOf("merch_order_id" to o.id, "nonce_str" to hex(), "prepay_id" to "KP${o.id}", "sign" to hex() + hex(), "sign_type" to "SHA256",
                "timestamp" to "${System.currentTimeMillis() / 1000}")
        }
        on("GET payment/check/kbz") { r, _ ->
            val o = s.orders[r.str("merch_order_id").orEmpty()]
            val paid = o?.status == "approved"
            mapOf("success_status" to paid, "successStatus" to paid,
                "msg" to if (o == null) "Order not found." else if (paid) "Payment successful." else "Payment has not been completed.")
        }
        on("POST top_up_coupon") { r, _ ->
            r.str("hash_code") ?: throw Fail(422, "The hash code field is required.")
            mapOf("msg" to "Invalid coupon code.", "msg_mm" to "ကူပွန်ကုဒ် မမှန်ကန်ပါ။")
        }
    }
}

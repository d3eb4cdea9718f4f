/*
 * Holds app-wide constants and the helpers that read stored settings. The yes/no/ok/open and
 * language-label helpers each load a Myanmar and an English string resource and let MmUtils pick
 * between them. Session data lives in the private preferences file "data". getIdTokenFromSP
 * rebuilds a Session from that file. It checks each login provider's keys in a fixed order.
 */
package com.evvirio.aungmyin.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.evvirio.aungmyin.R

const val SHARE_LINK = "https://www.learning-site.example/course/"
const val CERTIFICATE_SHARE_LINK = "https://www.learning-site.example/certificate_course/"
const val BLOG_SHARE_LINK = "http://www.learning-site.example/feed/"
const val PAGE_SIZE = 10
const val ITEM_KEY = "audio"
const val LOGIN_SUCCESS = "login_success"
const val LOGIN_TYPE = "login_type"
const val APP_EVENT_NAME = "Course Name"
const val APP_EVENT_CATEGORY = "Category Name"
const val DEVICE_DATA = "device_data"

/**
 * Keyword strings compared elsewhere against provider names; the values must stay exact, including
 * case.
 */
const val KEYWORD_2C2P = "2C2P"
const val KEYWORD_KBZ = "KBZ"
const val KEYWORD_KBZ_PAY = "KBZPAY"
const val KEYWORD_CB = "CBBANK"
const val KEYWORD_WAVE_MONEY = "WAVEMONEY"

/**
 * Every text helper below follows this pattern: Myanmar resource first, English second, with
 * MmUtils.convert returning the string to show.
 */
fun getOpenText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.open_file_text_mm),
                context.resources.getString(R.string.open_file_text)
        )

fun getYesText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.yes_mm),
                context.resources.getString(R.string.yes_en)
        )

fun getNoText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.no_mm),
                context.resources.getString(R.string.no_en)
        )

fun getOkText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.ok_text_mm),
                context.resources.getString(R.string.ok_text)
        )

fun getMyanmarLanguageText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.myanmar_language_mm),
                context.resources.getString(R.string.myanmar_language_en)
        )

fun getEnglishLanguageText(context: Context): String =
        MmUtils(context).convert(
                context.resources.getString(R.string.english_language_mm),
                context.resources.getString(R.string.english_language_en)
        )

/**
 * Opens the same "data" file that getIdTokenFromSP reads, so values written through it show up in
 * the Session.
 */
fun sharePreference(context: Context): SharedPreferences {
    return context.getSharedPreferences("data", Context.MODE_PRIVATE)
}

@SuppressLint("WrongConstant")
fun getIdTokenFromSP(context: Context): Session {
    val session = Session(0, "", "", "", 0, "")
    val sp = context.getSharedPreferences("data", Context.MODE_PRIVATE)
    // Only the first matching key in the order fb, acc_kit, email, google supplies the token; for
    // example, if both email and google tokens are stored, the email token wins.
    when {
        sp.contains("fb_login_token") -> {
            session.token = sp.getString("fb_login_token", "")
        }
        sp.contains("acc_kit_login_token") -> {
            session.token = sp.getString("acc_kit_login_token", "")
        }
        sp.contains("email_login_token") -> {
            session.token = sp.getString("email_login_token", "")
        }
        sp.contains("google_login_token") -> {
            session.token = sp.getString("google_login_token", "")
        }
    }

    when {
        sp.contains("fb_user_id") -> {
            session.userId = sp.getInt("fb_user_id", 0)
        }
        sp.contains("acc_kit_user_id") -> {
            session.userId = sp.getInt("acc_kit_user_id", 0)
        }
        sp.contains("email_user_id") -> {
            session.userId = sp.getInt("email_user_id", 0)
        }
        sp.contains("google_user_id") -> {
            session.userId = sp.getInt("google_user_id", 0)
        }
    }

    // Provider and language are read unconditionally and default to an empty string when absent.
    session.provider = sp.getString("provider", "")
    session.language = sp.getString("language", "")

    // Status defaults to 0 and the expiry string to empty when no subscription values are stored.
    session.subscriptionStatus = sp.getInt("subscription_status", 0)
    session.subscriptionEndData = sp.getString("subscription_expired_date", "")

    return session
}
/**
 * Java sees this extension under a separate name, so it does not clash with the plain function.
 */
@JvmName("getIdTokenFromSPOn") fun Context.getIdTokenFromSP(): Session = getIdTokenFromSP(this)

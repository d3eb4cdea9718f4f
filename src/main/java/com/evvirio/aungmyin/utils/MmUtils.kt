/*
 * Chooses between a pair of texts based on the language from Pref and on MDetect.isUnicode(),
 * passing the chosen text through Rabbit.uni2zg when isUnicode() is false. The language is read
 * once in init, so an instance keeps whatever value was stored when it was built.
 */
package com.evvirio.aungmyin.utils

import android.content.Context

import me.myatminsoe.mdetect.MDetect

class MmUtils(val context: Context) {
    var language: String = ""
    init {
        var pref = Pref(context)
        language = pref.getLanguage()
    }

    /**
     * nameMm is used only when it is non-null and language equals exactly "Myanmar". Every other
     * case returns nameEn, run through uni2zg when isUnicode() is false.
     */
    fun convert(nameMm: String?, nameEn: String): String {
        var convertStr = nameEn // If nameMm is null then apply this(nameEn)

        if (nameMm != null) {
            if (language.equals("Myanmar")) {
                if (!MDetect.isUnicode()) {
                    convertStr = Rabbit.uni2zg(nameMm) // nameMm unicode
                } else convertStr = nameMm // normal unicode
            } else {
                if (MDetect.isUnicode()) convertStr = nameEn // normal unicode
                else convertStr = Rabbit.uni2zg(nameEn) // nameEn unicode
            }
        } else {
            if (!MDetect.isUnicode()) convertStr = Rabbit.uni2zg(nameEn) // nameEn unicode

        }
        return convertStr
    }

    /**
     * Characters missing from numbersMap are dropped. For example, "12:30" yields four mapped
     * characters and loses the colon.
     */
    fun convertDigit(digitStr:String):String {
        var rtnStr = ""
        val numbersMap = mapOf('0' to "၀", '1' to "၁", '2' to "၂", '3' to "၃", '4' to "၄", '5' to "၅", '6' to "၆", '7' to "၇", '8' to "၈", '9' to "၉")
        for (ch in digitStr.toCharArray()) {
            numbersMap.forEach {
                if (ch == it.key) {
                    rtnStr+=it.value
                }
            }
        }
        return rtnStr
    }
}

/*
 * uni2zg applies four ordered regex rewrites and then a per-character sign swap. zg2uni runs its
 * character mapping first and then undoes the reordering. Both directions rely on index-aligned
 * tables: a character's position in one table picks its counterpart at the same position in the
 * other.
 */
package com.evvirio.aungmyin.utils

/**
 * Converts Myanmar text between Unicode (logical order) and Zawgyi (visual order, its own code
 * points for medials, asat, kinzi and stacked consonants).
 */
object Rabbit {
    private const val CONSONANT = "[\u1000-\u1021\u1025\u1027\u1029\u103F\u104E]"
    /**
     * Has 21 characters, matched index by index with ZG_STACKED.
     */
    private const val STACKED = "\u1000\u1001\u1002\u1003\u1005\u1006\u1007\u1008\u100B\u100C\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101C"
    private const val ZG_STACKED = "\u1060\u1061\u1062\u1063\u1065\u1066\u1068\u1069\u106C\u106D\u1071\u1073\u1075\u1076\u1077\u1078\u1079\u107A\u107B\u107C\u1085"
    /**
     * Has 6 characters, matched index by index with ZG_SIGNS.
     */
    private const val UNI_SIGNS = "\u103A\u103B\u103C\u103D\u103E\u103F"
    private const val ZG_SIGNS = "\u1039\u103A\u103B\u103C\u103D\u1086"

    private val uniKinzi = Regex("\u1004\u103A\u1039($CONSONANT)")
    private val uniPreVowel = Regex("($CONSONANT)(\u1039[\u1000-\u1021]|\u1064)?(\u103C)?([\u103B\u103D\u103E]*)\u1031")
    private val uniMedialRa = Regex("($CONSONANT)(\u1039[\u1000-\u1021]|\u1064)?\u103C")
    private val uniStack = Regex("\u1039([$STACKED])")

    private val zgKinzi = Regex("($CONSONANT)\u1064")
    private val zgStack = Regex("[$ZG_STACKED]")
    private val zgPreVowel = Regex("(\u1031)?(\u103C)?((?:\u1004\u103A\u1039)?)($CONSONANT)(\u1039[\u1000-\u1021])?([\u103B\u103D\u103E]*)")
    private val zgExtra = mapOf(
        '\u107D' to "\u103B", '\u107E' to "\u103C", '\u107F' to "\u103C", '\u1080' to "\u103C",
        '\u1081' to "\u103C", '\u1082' to "\u103C", '\u1083' to "\u103C", '\u1084' to "\u103C",
        '\u1087' to "\u103E", '\u1088' to "\u103E\u102F", '\u1089' to "\u103E\u1030", '\u108A' to "\u103D\u103E",
        '\u1033' to "\u102F", '\u1034' to "\u1030", '\u108F' to "\u1014", '\u1090' to "\u101B",
        '\u1094' to "\u1037", '\u1095' to "\u1037", '\u105A' to "\u102B\u103A",
        '\u108B' to "\u1064\u102D", '\u108C' to "\u1064\u102E", '\u108D' to "\u1064\u1036"
    )

    /** Unicode to Zawgyi; null gives an empty text. */
    fun uni2zg(input: String?): String {
        if (input == null) return ""
        var text = uniKinzi.replace(input) { it.groupValues[1] + "\u1064" }
        text = uniPreVowel.replace(text) { m ->
            val g = m.groupValues
            "\u1031" + g[3] + g[1] + g[2] + g[4]
        }
        text = uniMedialRa.replace(text) { m -> "\u103C" + m.groupValues[1] + m.groupValues[2] }
        text = uniStack.replace(text) { ZG_STACKED[STACKED.indexOf(it.groupValues[1])].toString() }
        return text.map { c -> UNI_SIGNS.indexOf(c).let { i -> if (i < 0) c else ZG_SIGNS[i] } }.joinToString("")
    }

    /** Zawgyi to Unicode. */
    fun zg2uni(input: String): String {
        var text = input.map { c ->
            zgExtra[c] ?: ZG_SIGNS.indexOf(c).let { i -> if (i < 0) c.toString() else UNI_SIGNS[i].toString() }
        }.joinToString("")
        text = zgStack.replace(text) { "\u1039" + STACKED[ZG_STACKED.indexOf(it.value)] }
        text = zgKinzi.replace(text) { "\u1004\u103A\u1039" + it.groupValues[1] }
        return zgPreVowel.replace(text) { m ->
            val g = m.groupValues
            g[3] + g[4] + g[5] + g[2] + g[6] + g[1]
        }
    }
}

package com.evvirio.aungmyin.utils

import me.myatminsoe.mdetect.MDetect

/** Unicode text as the device's font can show it: Zawgyi when the font lacks Myanmar Unicode. */
object Moulder {
    fun mercyOnZgUser(text: String): String = if (MDetect.isUnicode()) text else Rabbit.uni2zg(text)
}

package com.evvirio.aungmyin

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.evvirio.aungmyin.utils.Rabbit

import me.myatminsoe.mdetect.MDetect

open class ELearningApp : Application() {

    override fun onCreate() {
        super.onCreate()
        MDetect.init(this)
        Utils.init(this)
    }

    companion object {
        /**
         * Unicode text as the device's font shows it: converted to Zawgyi when MDetect reports
         * that the font does not render Myanmar Unicode.
         */
        @JvmStatic
        fun displayMyanmarFont(text: String?): CharSequence =
            if (MDetect.isUnicode()) text ?: "" else Rabbit.uni2zg(text)
    }
}

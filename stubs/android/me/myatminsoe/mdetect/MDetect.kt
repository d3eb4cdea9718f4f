// Stand-in for MDetect (me.myatminsoe.mdetect, not served here): whether the device's font renders Myanmar
// Unicode, measured once by init.
package me.myatminsoe.mdetect

import android.content.Context
import android.widget.TextView

object MDetect {
    private var unicode = true

    /**
     * Measures KA + VIRAMA + KA. A Unicode font stacks the second KA under the first (about one glyph wide); a
     * Zawgyi font draws two KAs and a mark (about two glyphs wide). A width of about three glyphs means no
     * Myanmar font draws it at all (one box per code point, or no real measuring), and Unicode is kept.
     */
    @JvmStatic
    fun init(context: Context) {
        val paint = TextView(context).paint
        val one = paint.measureText("\u1000")
        val stacked = paint.measureText("\u1000\u1039\u1000")
        unicode = !(one > 0 && stacked >= 1.5f * one && stacked < 2.5f * one)
    }

    /** True until init has measured otherwise. */
    @JvmStatic
    fun isUnicode(): Boolean = unicode
}

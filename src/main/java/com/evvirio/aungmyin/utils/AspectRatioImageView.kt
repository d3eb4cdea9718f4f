/*
 * Sets its height from its measured width at a 16:9 ratio and ignores the height the parent
 * offers.
 */
package com.evvirio.aungmyin.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView whose height follows its measured width at a fixed 16:9 ratio.
 */
class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first so that measuredWidth already reflects the width spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // The division is integer, so a width of 1080 gives a height of 9720 / 16 = 607.
        setMeasuredDimension(width, width * 9 / 16)
    }
}

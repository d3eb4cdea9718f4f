/*
 * Adds a roundedCorners option to Glide's generated request API that scales a radius by screen dpi
 * and applies RoundedCorners.
 */
package com.evvirio.aungmyin.utils

import android.content.Context
import android.util.DisplayMetrics

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.annotation.GlideOption
import com.bumptech.glide.request.BaseRequestOptions

@com.bumptech.glide.annotation.GlideExtension
object GlideExtension {
    /**
     * Glide's annotation processor exposes this as roundedCorners(context, cornerRadius) on the
     * generated request types, passing the current options as the first argument.
     */
    @GlideOption
    @JvmStatic
    fun roundedCorners(options: BaseRequestOptions<*>, context: Context, cornerRadius: Int): BaseRequestOptions<*> {
        val displayMetrics = context.resources.displayMetrics
        // The radius is multiplied by xdpi/160 and rounded, so on a screen with xdpi 320 a
        // cornerRadius of 8 becomes 16 px.
        val px = Math.round(cornerRadius * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        return options.transforms(RoundedCorners(px))
    }
}

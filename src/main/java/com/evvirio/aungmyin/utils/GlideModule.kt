/*
 * Marks the app's Glide module, so Glide's annotation processor generates the app-level API that
 * carries the roundedCorners option.
 */
package com.evvirio.aungmyin.utils

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()

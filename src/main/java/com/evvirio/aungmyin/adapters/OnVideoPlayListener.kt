/*
 * Single-method callback that receives the RecentVideo whose play action was triggered.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.RecentVideo

interface OnVideoPlayListener {
    fun videoPlayClicked(video: RecentVideo)
}

/*
 * Single-method callback that receives the CommonFavorite an action concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.CommonFavorite

interface OnFavoriteClick {
    fun onFavoriteClick(favorite: CommonFavorite)
}

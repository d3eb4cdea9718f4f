/*
 * Profile screen contract with loading toggles and a two-string coupon success callback.
 */
package com.evvirio.aungmyin.view

interface ProfileMvpView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun showCouponCodeSuccess(message: String, msg: String)
}

/*
 * Holds the attached view in a nullable field; view throws NullPointerException when none is
 * attached, so callers check isViewAttached first.
 */
package com.evvirio.aungmyin.controllers

import com.evvirio.aungmyin.view.MvpView

abstract class BasePresenter<T : MvpView> : Presenter<T> {

    var mvpView: T? = null

    val view: T
        get() = mvpView ?: throw NullPointerException()

    val isViewAttached: Boolean
        get() = mvpView != null

    override fun attachView(mView: T) {
        mvpView = mView
    }

    override fun detachView() {
        mvpView = null
    }
}

/*
 * Contract for binding a view to a presenter and releasing it.
 */
package com.evvirio.aungmyin.controllers

import com.evvirio.aungmyin.view.MvpView

interface Presenter<in V : MvpView> {
    fun attachView(mvpView: V)

    fun detachView()
}

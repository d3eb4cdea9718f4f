/*
 * View contract for an interactive screen: the presenter delivers a list or an answer, either
 * possibly null, and toggles loading.
 */
package com.evvirio.aungmyin.view

import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import com.evvirio.aungmyin.viewobjects.InteractiveList

interface InteractiveMvpView : MvpView {
    fun getInteractiveData(body: InteractiveList?)

    fun showAlert(body: InteractiveAnswer?)

    fun showLoading()

    fun hideLoading()
}

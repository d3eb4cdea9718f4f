/*
 * Presenter for QuizResultMvpView with a lazily created API client; it declares no requests of its
 * own.
 */
package com.evvirio.aungmyin.controllers

import android.app.Activity
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.view.QuizResultMvpView

class QuizResultPresenter(val context: Activity) : BasePresenter<QuizResultMvpView>() {

    private val apiService by lazy {
        ELearningApi.create(context)
    }

}

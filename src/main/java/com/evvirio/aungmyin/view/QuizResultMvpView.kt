/*
 * Quiz result view contract that declares nothing beyond MvpView.
 */
package com.evvirio.aungmyin.view

interface QuizResultMvpView : MvpView

package com.evvirio.aungmyin.viewmodels

import android.os.SystemClock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.Timer
import java.util.TimerTask

/**
 * Counts whole seconds from the view model's creation; the timer stops when it is cleared.
 */
class LiveDataTimerViewModel : ViewModel() {

    private val mElapsedTime = MutableLiveData<Long>()
    private val mInitialTime = SystemClock.elapsedRealtime()
    private val timer = Timer(true)

    val elapsedTime: LiveData<Long>
        get() = mElapsedTime

    init {
        // The timer thread is not the main thread, so the value is posted.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mElapsedTime.postValue((SystemClock.elapsedRealtime() - mInitialTime) / 1000)
            }
        }, ONE_SECOND, ONE_SECOND)
    }

    override fun onCleared() {
        super.onCleared()
        timer.cancel()
    }

    companion object {
        private const val ONE_SECOND = 1000L
    }

}

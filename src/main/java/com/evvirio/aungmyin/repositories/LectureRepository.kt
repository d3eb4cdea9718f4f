/*
 * Declares a token-based lookup that returns a LiveData list of Lecture, plus a LiveData of
 * DataLoadState.
 */
package com.evvirio.aungmyin.repositories

import androidx.lifecycle.LiveData

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture

interface LectureRepository {
    fun getLectures(token: String): LiveData<List<Lecture>>

    fun getDataLoadState(): LiveData<DataLoadState>
}

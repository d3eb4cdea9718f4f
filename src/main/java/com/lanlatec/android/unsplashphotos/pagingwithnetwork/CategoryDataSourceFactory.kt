/*
 * Creates a new CategoryDataSource on every create() call and posts it to sourceLiveData, so
 * observers can switch to the newest source.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.CategoryDataSource
import com.evvirio.aungmyin.viewobjects.Category

class CategoryDataSourceFactory(private val context: Context, private val api: ELearningApi): DataSource.Factory<Int, Category>() {

    val sourceLiveData = MutableLiveData<CategoryDataSource>()

    override fun create(): DataSource<Int, Category> {
      // CategoryDataSource takes the API first and the context second, the reverse of this
      // factory's own parameters.
      val source = CategoryDataSource(api, context)
        sourceLiveData.postValue(source)
        return source
    }

}

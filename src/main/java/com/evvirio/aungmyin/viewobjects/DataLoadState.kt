/*
 * Three states for tracking a data load: in progress, finished or failed.
 */
package com.evvirio.aungmyin.viewobjects

enum class DataLoadState{
    LOADING,
    LOADED,
    FAILED
}

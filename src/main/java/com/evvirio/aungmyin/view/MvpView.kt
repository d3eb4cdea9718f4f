/*
 * Empty marker type that the screen view interfaces here extend.
 */
package com.evvirio.aungmyin.view

interface MvpView

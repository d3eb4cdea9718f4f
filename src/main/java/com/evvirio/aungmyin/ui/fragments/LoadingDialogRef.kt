package com.evvirio.aungmyin.ui.fragments

import androidx.appcompat.app.AppCompatDialog
import kotlin.reflect.KMutableProperty0

// Mutable property reference to the given fragment's loadingDialog
fun loadingDialogRef(fragment: UserProfileFragment): KMutableProperty0<AppCompatDialog> = fragment::loadingDialog

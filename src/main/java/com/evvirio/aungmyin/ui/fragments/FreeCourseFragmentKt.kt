package com.evvirio.aungmyin.ui.fragments

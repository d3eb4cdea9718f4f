package com.evvirio.aungmyin.viewobjects

/**
 * Response of change-password; only its status code is used.
 */
class ChangePassword

package com.evvirio.aungmyin.viewobjects

/**
 * Response of logout; only its status code is used.
 */
class Logout

package com.evvirio.aungmyin.viewobjects

/**
 * Response of the subscription call; only its status code is used.
 */
class UserPackage

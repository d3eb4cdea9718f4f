package com.evvirio.aungmyin.viewobjects

/**
 * The "application" object of the SMS kit's reply; no field of it is read.
 */
class Application

package com.evvirio.aungmyin.viewobjects

/**
 * The "phone" object of the SMS kit's reply; no field of it is read.
 */
class PhoneNo

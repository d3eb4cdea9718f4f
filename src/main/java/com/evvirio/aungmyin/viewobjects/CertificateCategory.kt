package com.evvirio.aungmyin.viewobjects

/**
 * Only stored and read back as a list through Pref; no field of it is read.
 */
class CertificateCategory

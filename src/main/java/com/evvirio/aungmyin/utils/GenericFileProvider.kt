/*
 * Inherits all of androidx FileProvider's behaviour unchanged, under its own class name.
 */
package com.evvirio.aungmyin.utils

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()

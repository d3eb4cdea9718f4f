/*
 * Holds a device's id, brand and model, serializable through Java serialization.
 */
package com.evvirio.aungmyin.viewobjects

import java.io.Serializable

data class DeviceData(
        var id: String,
        var brand: String,
        var model: String
) : Serializable

/*
 * Wraps a titled list of trainers as an Item whose size defaults to the list's count.
 */
package com.evvirio.aungmyin.utils

import com.evvirio.aungmyin.viewobjects.Trainer

data class TrainerItem(val title: String, val list: List<Trainer>, override val size: Int = list.size) : Item()

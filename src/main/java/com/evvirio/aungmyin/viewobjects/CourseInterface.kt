/*
 * Shared mutable course properties, so callers can read a course's id, text, trainers and
 * categories without knowing its concrete type.
 */
package com.evvirio.aungmyin.viewobjects

interface CourseInterface {

    var id: Int

    var name: String?

    var image: String?

    var objective: String?

    var description: String?

    var viewCount: Int

    var isFavorited: Int

    var trainer: List<Trainer>?

    var category: List<Category>?
}

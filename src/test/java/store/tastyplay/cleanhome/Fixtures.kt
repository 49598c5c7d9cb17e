/*
 * Test helpers that make random ids, one shared kitchen room, and chores in it with defaults.
 */
package store.tastyplay.cleanhome

import java.util.UUID

fun id(): String = UUID.randomUUID().toString()

val kitchen = Room(id(), "Кухня")

fun chore(title: String, due: Long = today(), every: Int = 7, minutes: Int = 15) = Chore(id(), kitchen.id, title, "", due, every, estimatedMinutes = minutes)

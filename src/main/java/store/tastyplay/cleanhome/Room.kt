/*
 * Chores refer to a Room by id; completions copy its name.
 */
package store.tastyplay.cleanhome

data class Room(val id: String, val name: String)

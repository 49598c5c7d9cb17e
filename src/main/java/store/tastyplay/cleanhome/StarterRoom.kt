/*
 * Groups a room name with its tasks, each a String paired with an Int.
 */
package store.tastyplay.cleanhome

data class StarterRoom(val name: String, val tasks: List<Pair<String, Int>>)

/*
 * One completed-chore record that stores room name and title alongside the chore id.
 */
package store.tastyplay.cleanhome

data class Completion(val id: String, val choreId: String, val roomName: String, val title: String, val day: Long)

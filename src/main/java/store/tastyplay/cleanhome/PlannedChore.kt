/*
 * Ties a chore to its room, due day, planned day and minutes.
 */
package store.tastyplay.cleanhome

data class PlannedChore(val choreId: String, val room: String, val title: String, val note: String, val dueDay: Long, val plannedDay: Long, val minutes: Int)

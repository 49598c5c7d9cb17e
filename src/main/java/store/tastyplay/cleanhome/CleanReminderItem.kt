package store.tastyplay.cleanhome

/**
 * A chore that is due by today, with what its reminder line shows.
 */
data class CleanReminderItem(val choreId: String, val roomName: String, val title: String, val dueDay: Long)

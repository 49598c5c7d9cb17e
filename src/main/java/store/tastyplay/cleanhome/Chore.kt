/*
 * Holds one recurring chore of a room, with its epoch-day due date and repeat interval.
 */
package store.tastyplay.cleanhome

data class Chore(
    val id: String,
    val roomId: String,
    val title: String,
    val note: String,
    val dueDay: Long,
    val everyDays: Int,
    val archived: Boolean = false,
    val estimatedMinutes: Int = 15
)

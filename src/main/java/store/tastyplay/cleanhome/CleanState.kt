/*
 * Immutable snapshot of rooms, chores, history, an optional vacationUntil value and per-day
 * planning minutes, defaulting to seven entries.
 */
package store.tastyplay.cleanhome

data class CleanState(
    val rooms: List<Room> = emptyList(),
    val chores: List<Chore> = emptyList(),
    val history: List<Completion> = emptyList(),
    val vacationUntil: Long? = null,
    val planDailyMinutes: List<Int> = listOf(30, 30, 30, 30, 30, 60, 60),
)

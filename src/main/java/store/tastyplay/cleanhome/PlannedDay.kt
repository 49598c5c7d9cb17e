/*
 * Holds one day's plan. usedMinutes re-sums chore minutes on each read and is 0 for no chores.
 */
package store.tastyplay.cleanhome

data class PlannedDay(val day: Long, val availableMinutes: Int, val vacation: Boolean, val chores: List<PlannedChore>) { val usedMinutes get() = chores.sumOf { it.minutes } }

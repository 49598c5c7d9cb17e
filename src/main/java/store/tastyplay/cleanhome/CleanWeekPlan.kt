/*
 * Holds a week's planned days and unplaced chores; both totals are recomputed from days on every
 * access.
 */
package store.tastyplay.cleanhome

data class CleanWeekPlan(
    val startDay: Long,
    val days: List<PlannedDay>,
    val unscheduled: List<UnscheduledChore>,
) {
    val totalMinutes: Int get() = days.sumOf(PlannedDay::usedMinutes)
    val occurrences: Int get() = days.sumOf { it.chores.size }
}

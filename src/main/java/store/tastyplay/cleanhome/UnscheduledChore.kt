/*
 * Couples a PlannedChore with the text reason it stays unscheduled.
 */
package store.tastyplay.cleanhome

data class UnscheduledChore(val chore: PlannedChore, val reason: String)

/*
 * Runs the week planner on the Default dispatcher and reports through Compose state holders. On
 * success it stores the plan, and on any Exception it stores a fixed message. busy is cleared in
 * every case.
 */
package store.tastyplay.cleanhome

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runCleanPlan(
    snapshot: CleanState,
    minutes: List<Int>,
    start: MutableState<Long>,
    result: MutableState<CleanWeekPlan?>,
    error: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        val plan = withContext(Dispatchers.Default) { CleanPlanner.generate(snapshot, start.value, minutes) }
        result.value = plan
    } catch (e: Exception) {
        error.value = "Не удалось составить план"
    } finally {
        busy.value = false
    }
}

/*
 * Pure state changes behind the done and restore actions: each returns a new CleanState and never
 * touches storage. Completing appends a Completion that copies the room name and title, so the
 * history stays readable after the chore or room changes. Undoing finds that Completion again by
 * chore id and day.
 */
package store.tastyplay.cleanhome

import android.content.Context
import java.util.UUID

/**
 * Records the chore as done on day now: a repeating chore is next due now + everyDays, a one-off
 * chore (everyDays 0) is archived.
 */
fun cleanCompleteChore(state: CleanState, chore: Chore, now: Long): CleanState {
    // A chore whose room is gone is recorded with an empty room name.
    val roomName = state.rooms.find { it.id == chore.roomId }?.name ?: ""
    return state.copy(
        chores = state.chores.map { if (it.id != chore.id) it else if (it.everyDays == 0) it.copy(archived = true) else it.copy(dueDay = now + it.everyDays) },
        history = state.history + Completion(UUID.randomUUID().toString(), chore.id, roomName, chore.title, now)
    )
}

/**
 * Makes an archived chore active again, due on now; its completion of day now, if any, leaves the
 * history.
 */
fun cleanUndoCompletion(state: CleanState, choreId: String, now: Long): CleanState {
    // When the chore was not done on day now, lastOrNull gives null, the filter compares every
    // entry against null and keeps them all.
    val completion = state.history.lastOrNull { it.choreId == choreId && it.day == now }
    return state.copy(
        chores = state.chores.map { if (it.id == choreId) it.copy(archived = false, dueDay = now) else it },
        history = state.history.filter { it != completion }
    )
}

object UndoLedger {
    /**
     * Called after a change in memory and before it is saved, so the stored state is the one
     * that undo goes back to.
     */
    fun captureUndoState(context: Context): CleanState? = CleanStorage.read(context)
}

/*
 * Renders one chore as a card body: a title, a subtitle with room, due date and repeat interval,
 * an optional note, and a row of action buttons. The buttons draw nothing themselves. They write
 * into MutableState holders owned by the caller, which then reacts to the new state, status
 * message, undo snapshot, edit target or delete target.
 */
package store.tastyplay.cleanhome

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The receiver's cardScope parameter is not used, because the content is laid out in its own
 * padded Column. The chore's archived flag decides whether the done button or the restore button
 * appears.
 */
internal class ChoreCardContent(private val chore: Chore, private val roomName: String, private val due: Long, private val now: Long, private val context: Context, private val state: MutableState<CleanState?>, private val locked: MutableState<Boolean>, private val message: MutableState<String?>, private val undo: MutableState<CleanState?>, private val editChore: MutableState<Chore?>, private val choreToDelete: MutableState<Chore?>) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(chore.title, color = Ink, fontWeight = FontWeight.Bold, fontSize = 17.sp)
        // An everyDays of 0 shows the one-time label; 3 shows "каждые 3 дн.". The line turns
        // Urgent only when due is earlier than now and the chore is not archived, so archived
        // overdue chores stay Forest.
        Text(roomName + " · " + date(due) + (if (chore.everyDays == 0) " · разово" else " · каждые " + chore.everyDays + " дн."), color = if (due < now && !chore.archived) Urgent else Forest, fontSize = 13.sp)
        if (chore.note.isNotBlank()) Text(chore.note, color = Ink, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // The click needs state to hold a value, because it is read with !!. The new state is
            // written first, and captureUndoState is called last.
            if (!chore.archived) Button(onClick = { state.value = cleanCompleteChore(state.value!!, chore, now); locked.value = true; message.value = NoteRu.cleanDoneStored; undo.value = UndoLedger.captureUndoState(context) }) { Text(NoteRu.cleanDone) }
            if (chore.archived) OutlinedButton(onClick = { state.value = cleanUndoCompletion(state.value!!, chore.id, now); locked.value = true; message.value = NoteRu.cleanRestored; undo.value = UndoLedger.captureUndoState(context) }) { Text(NoteRu.cleanRestore) }
            // Setting editChore or choreToDelete only hands this chore to whatever observes those
            // holders.
            TextButton({ editChore.value = chore }) { Text(NoteRu.editChore) }
            TextButton({ choreToDelete.value = chore }) { Text(NoteRu.deleteChore) }
        }
    }
    }
}

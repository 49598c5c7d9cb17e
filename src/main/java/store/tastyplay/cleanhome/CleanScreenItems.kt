/*
 * Renders one chore from items as a white card inside a lazy list item, resolving its room name
 * and effective due time from the shared clean state before handing them, with all the shared
 * mutable states, to ChoreCardContent.
 */
package store.tastyplay.cleanhome

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CleanScreenItems(
    private val items: List<Chore>,
    private val state: MutableState<CleanState?>,
    private val now: Long,
    private val context: Context,
    private val locked: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val undo: MutableState<CleanState?>,
    private val editChore: MutableState<Chore?>,
    private val choreToDelete: MutableState<Chore?>,
) {
    /**
     * Called once per lazy-list index; i must lie within items, and state must already hold a
     * value, since both reads of it use !! and throw otherwise.
     */
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val chore = items[i]
        val room = state.value!!.rooms.find { it.id == chore.roomId }
        // A chore whose roomId matches no room shows an empty room name instead of failing.
        val roomName = room?.name ?: ""
        val effectiveDue = effectiveDue(chore, state.value!!)
        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            // ChoreCardContent receives the same MutableState objects this class holds and is
            // applied to the Card's content scope through this.
            ChoreCardContent(
                chore, roomName, effectiveDue, now, context, state, locked, message,
                undo, editChore, choreToDelete
            )(this)
        }
    }
}

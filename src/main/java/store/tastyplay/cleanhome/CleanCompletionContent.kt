/*
 * Holds one Completion and draws it as a full-width padded column: the title in bold Ink at 17 sp,
 * then the room name and the formatted day in smaller Forest text.
 */
package store.tastyplay.cleanhome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws one history entry: its title, room and day.
 */
internal class CleanCompletionContent(private val completion: Completion) {
    /**
     * invoke is an operator, so a caller draws the card as CleanCompletionContent(completion)().
     */
    @Composable
    operator fun invoke() {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(completion.title, color = Ink, fontWeight = FontWeight.Bold, fontSize = 17.sp)
        Text(completion.roomName + " · " + date(completion.day), color = Forest, fontSize = 13.sp)
    }
    }
}

/*
 * Gates the PRO features behind a one-off purchase dialog. A ProController per activity holds the
 * dialog's open flag and failure note as Compose state, so setting them redraws the dialog.
 * ProShell draws the content and, over it, the Offer of the controller that ProUi.controllers
 * holds for the current activity. A successful buy bumps ProUi.revision, which rebuilds that
 * Offer.
 */
package store.tastyplay.cleanhome

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import appstore.AppStore

/**
 * The PRO offer of one activity; ProShell draws it while it is open.
 */
class ProController(private val activity: ComponentActivity) {
    var open by mutableStateOf(false)
    private var note by mutableStateOf<String?>(null)

    /**
     * A new opening clears the failure note of an earlier try.
     */
    fun show() { note = null; open = true }

    private fun buy() {
        // On success the dialog closes. On failure it stays open and shows the note in the error
        // colour.
        if (AppStore.purchase(activity, PRO_PRODUCT)) { open = false; ProUi.revision++ }
        else note = "Покупка не прошла: оплата не получена"
    }

    @Composable
    fun Offer() {
        if (open) AlertDialog(
            onDismissRequest = { open = false },
            title = { Text("PRO") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("План по времени на 7 дней, его PDF и CSV всей истории.")
                    Text("PRO 299 ₽ разово", fontWeight = FontWeight.Bold)
                    note?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { TextButton(::buy) { Text("Купить") } },
            dismissButton = { TextButton({ open = false }, content = CleanLabels.closeText) }
        )
    }
}

@Composable
fun ProShell(content: @Composable () -> Unit) {
    // The cast throws unless the composition's context is a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    content()
    // Keyed on revision, so the offer is drawn anew after a purchase.
    key(ProUi.revision) { ProUi.controllers[activity]?.Offer() }
}

/*
 * Writes the whole completion history as CSV to the chosen Uri on the IO dispatcher, only when PRO
 * is active, and reports success or failure through message.
 */
package store.tastyplay.cleanhome

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cleanScreenSaveHistory(
    context: Context,
    uri: Uri,
    snapshot: List<Completion>,
    message: MutableState<String?>,
) {
    try {
        withContext(Dispatchers.IO) {
            // check throws when PRO is inactive, so nothing is written and the catch below shows
            // the failure text, as it does for any write error.
            check(ProPurchase(context).active()) { "Подтвердите доступ PRO" }
            CleanReports.writeHistory(
                context,
                uri,
                snapshot
            )
        }
        message.value = "CSV всей истории сохранён"
    } catch (e: Exception) {
        message.value = "CSV не сохранён. Проверьте доступ PRO и место на устройстве."
    }
}

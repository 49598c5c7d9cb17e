/*
 * Writes a week plan as PDF to the chosen Uri on the IO dispatcher, only when PRO is active, and
 * reports success or failure through message.
 */
package store.tastyplay.cleanhome

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cleanScreenSavePlan(
    context: Context,
    uri: Uri,
    snapshot: CleanWeekPlan,
    message: MutableState<String?>,
) {
    try {
        withContext(Dispatchers.IO) {
            // When PRO is inactive, check throws before writePlan runs; that exception, like any
            // write error, lands in the catch.
            check(ProPurchase(context).active()) { "Подтвердите доступ PRO" }
            CleanReports.writePlan(
                context,
                uri,
                snapshot
            )
        }
        // Set after withContext returns, so it is reached only once the write has finished without
        // throwing.
        message.value = "PDF-план сохранён. Выполнение дел отмечайте вручную."
    } catch (e: Exception) {
        message.value = "PDF не сохранён. Проверьте доступ PRO и место на устройстве."
    }
}

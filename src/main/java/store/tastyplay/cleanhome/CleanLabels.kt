/*
 * Button texts held as ready-made content lambdas. Button, OutlinedButton and TextButton take
 * their content as a RowScope lambda, which is why most of these have that receiver. CleanScreen
 * and ProController pass them as content = instead of writing the Text inline.
 */
package store.tastyplay.cleanhome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label lambda lives in a val, so callers pass the same instance on every recomposition.
 */
internal object CleanLabels {
    val planButtonText: @Composable RowScope.() -> Unit = {
        Text("Составить план")
    }

    val savePdfText: @Composable RowScope.() -> Unit = {
        Text("Сохранить PDF")
    }

    val limitsText: @Composable RowScope.() -> Unit = {
        Text("Лимиты")
    }

    val csvHistoryText: @Composable RowScope.() -> Unit = {
        Text("История CSV")
    }

    val closeText: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }

    val understoodText: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }

    /**
     * No RowScope receiver, so this label works outside Row-scoped slots.
     */
    val notPlacedText: @Composable () -> Unit = {
        Text("Не поместилось в план")
    }
}

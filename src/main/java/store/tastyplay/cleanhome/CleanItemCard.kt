/*
 * Draws the completion at index i of items as a white Material card, with its body supplied by
 * CleanCompletionContent; an out-of-range index throws.
 */
package store.tastyplay.cleanhome

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CleanItemCard(private val items: List<Completion>) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
    val completion = items[i]
    Card(colors = CardDefaults.cardColors(Color.White)) {
        CleanCompletionContent(completion)()
    }
    }
}

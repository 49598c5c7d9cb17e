/*
 * Colours and date text shared by the screens: Forest, Ink and Urgent colour text, and Canvas
 * fills the screen background.
 */
package store.tastyplay.cleanhome

import androidx.compose.ui.graphics.Color
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

val Forest = Color(0xFF2E6B4F)
val Canvas = Color(245, 248, 245)
val Ink = Color(24, 52, 49)
val Urgent = Color(0xFFB3261E)

/**
 * ru-RU gives Russian month names. One formatter is reused, since DateTimeFormatter is immutable.
 */
private val CardDate = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.forLanguageTag("ru-RU"))

/**
 * Formats an epoch day for a card, e.g. 0 as "1 января 1970".
 */
fun date(day: Long): String = LocalDate.ofEpochDay(day).format(CardDate)

object NoteRu {
    const val cleanDone = "Готово"
    const val cleanDoneStored = "Отмечено как сделанное"
    const val cleanRestore = "Вернуть"
    const val cleanRestored = "Дело снова в списке"
    const val editChore = "Изменить"
    const val deleteChore = "Удалить"
}

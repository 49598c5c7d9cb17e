/*
 * Exports cleaning data to a user-chosen URI, either as semicolon-separated CSV rows of completion
 * history or as a multi-page PDF of a weekly plan. The PDF writer's local helpers share the
 * current page and a vertical cursor y: newPage finishes the old page and draws the header, line
 * draws one row and breaks pages, and paragraph wraps text into lines. Both writers throw when no
 * output stream is returned.
 */
package store.tastyplay.cleanhome

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object CleanReports {
    // Quotes a CSV cell and prefixes formula-like values so spreadsheets treat them as text.
    private fun cell(value: String): String {
        // Leading whitespace is skipped for the check, so " -5" becomes "' -5"; embedded quotes
        // are then doubled, so a"b is written as "a""b".
        val neutralized = when (value.trimStart().firstOrNull()) {
            '=', '+', '-', '@' -> "'$value"
            else -> value
        }
        return "\"" + neutralized.replace("\"", "\"\"") + "\""
    }

    fun writeHistory(context: Context, uri: Uri, history: List<Completion>) {
        val rows = buildList {
            add(listOf("", "", ""))
            // Sorting by day and then id keeps the order fixed when several completions fall on
            // the same day.
            history.sortedWith(compareBy<Completion> { it.day }.thenBy { it.id })
                .forEach { add(listOf(LocalDate.ofEpochDay(it.day).toString(), it.roomName, it.title)) }
        }
        context.contentResolver.openOutputStream(uri, "")?.use { stream ->
            stream.write(byteArrayOf())
            rows.forEach { row ->
                stream.write((row.joinToString(";") { cell(it) } + "\r\n").toByteArray())
            }
        } ?: error("Не удалось открыть файл")
    }

    fun writePlan(context: Context, uri: Uri, plan: CleanWeekPlan) {
        val document = PdfDocument()
        // Only the nested helpers change pageNumber and y; y is the next text baseline, growing
        // down the page.
        var pageNumber = 0
        var page: PdfDocument.Page? = null
        var y = 0f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            textSize = 10f
            color = Ink.toArgb()
        }
        val formatter = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.forLanguageTag(""))
        // PdfDocument allows one open page at a time, so the previous page is finished before
        // startPage; the header leaves paint at size 10 and y at 97.
        fun newPage() {
            page?.let(document::finishPage)
            pageNumber += 1
            page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber).create())
            val canvas = page!!.canvas
            paint.typeface = Typeface.create("sans-serif", Typeface.BOLD)
            paint.textSize = 16f
            canvas.drawText("Дом по плану — недельный план", 38f, 43f, paint)
            paint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            paint.textSize = 9f
            canvas.drawText(
                "${LocalDate.ofEpochDay(plan.startDay)}${LocalDate.ofEpochDay(plan.startDay + 6)}",
                38f, 59f, paint,
            )
            canvas.drawText("Предложение по вашим оценкам времени; выполнение отмечается вручную.", 38f, 73f, paint)
            canvas.drawText("Страница $pageNumber", 480f, 814f, paint)
            paint.textSize = 10f
            y = 97f
        }
        fun line(text: String, bold: Boolean = false) {
            // The check happens before drawing, so text may sit at up to 780, leaving room above
            // the page number drawn at 814.
            if (y > 780f) newPage()
            paint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
            page!!.canvas.drawText(text, 38f, y, paint)
            y += 15f
        }

        fun paragraph(value: String, bold: Boolean = false) {
            paint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
            val maxWidth = 519f
            for (rawLine in value.split(*charArrayOf())) {
                var rest = rawLine
                // Blank source lines still take one row so vertical spacing is kept.
                if (rest.isEmpty()) line("")
                while (rest.isNotEmpty()) {
                    // coerceAtLeast(1) forces progress when no character fits. When rest does not
                    // fit, the cut moves back to the last space. For example, "abc def" with count
                    // 5 cuts at index 3, draws "abc" and continues with "def"; a space only at
                    // index 0 falls back to the hard cut.
                    val count = paint.breakText(rest, true, maxWidth, null).coerceAtLeast(1)
                    val cut = if (count >= rest.length) count else
                        rest.lastIndexOf(' ', count).takeIf { it > 0 } ?: count
                    line(rest.take(cut).trimEnd(), bold)
                    rest = rest.drop(cut).trimStart()
                }
            }
        }
        try {
            newPage()
            paragraph("${plan.occurrences} выполнений в предложенном плане, ${plan.totalMinutes} минут по оценкам.", true)
            y += 10f
            plan.days.forEach { day ->
                if (y > 735f) newPage()
                val dayName = LocalDate.ofEpochDay(day.day).format(formatter)
                paragraph(dayName, true)
                paragraph(
                    if (day.vacation) "Отпуск — дела приостановлены." else
                        "${day.availableMinutes} мин; запланировано ${day.usedMinutes}",
                )
                if (day.chores.isEmpty() && !day.vacation) paragraph("Подходящих дел в этом лимите нет.")
                day.chores.forEach { chore ->
                    paragraph("[ ] ${chore.room}: ${chore.title}${chore.minutes}", true)
                    if (chore.note.isNotBlank()) paragraph(chore.note)
                    paragraph("Исходный срок: ${LocalDate.ofEpochDay(chore.dueDay)}")
                    y += 5f
                }
                y += 10f
            }
            if (plan.unscheduled.isNotEmpty()) {
                paragraph("Не поместилось в эту неделю: ${plan.unscheduled.size}", true)
                plan.unscheduled.forEach { item ->
                    paragraph("${item.chore.room}: ${item.chore.title}${item.chore.minutes}", true)
                    paragraph(item.reason)
                    if (item.chore.note.isNotBlank()) paragraph(item.chore.note)
                    y += 8f
                }
            }
            // The last open page must be finished before writeTo; clearing page leaves no
            // reference to it.
            page?.let(document::finishPage)
            page = null
            context.contentResolver.openOutputStream(uri, "")?.use(document::writeTo)
                ?: error("Не удалось открыть PDF")
        } finally {
            // The document is closed on success and on every failure, including when no stream is
            // returned.
            document.close()
        }
    }
}

/*
 * Shows a two-stage dialog that collects a start date and seven daily minute budgets, saves the
 * budgets, builds a seven-day chore plan in the background, and then shows that plan. A nullable
 * plan state switches between the input stage and the result stage, and clearing it returns to the
 * input stage with the typed budgets kept. The budgets must be saved through onBudgets before
 * CleanPlanner.generate runs, and the work runs off the main thread while a working flag locks the
 * controls. A second dialog lists the chores that were left out of the plan.
 */
package store.tastyplay.cleanhome

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Formats dates as an abbreviated weekday, day and abbreviated month using Russian names.
 */
private val PlanDate = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.forLanguageTag("ru-RU"))
/**
 * Takes a count of days since the epoch; day 0 is Thursday, 1 January 1970.
 */
private fun planDate(day: Long): String = LocalDate.ofEpochDay(day).format(PlanDate)

@Composable
fun CleanPlanDialog(
    state: CleanState,
    onDismiss: () -> Unit,
    onBudgets: (List<Int>) -> Boolean,
    onPdf: (CleanWeekPlan) -> Unit,
    onCsv: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the start as an epoch day, the same unit the picker callback produces with toEpochDay.
    val start = remember { mutableStateOf(today()) }
    // Budgets are kept as text so that empty or partly typed fields can be shown; the grid reads
    // indices 0 to 6, so the list needs at least seven entries.
    val inputs = remember { mutableStateOf(state.planDailyMinutes.map(Int::toString)) }
    val plan = remember { mutableStateOf<CleanWeekPlan?>(null) }
    // Indexes current.days; the matching row in the result list is marked with a bullet.
    val selectedDay = remember { mutableIntStateOf(0) }
    // While true, fields, the date button, CSV and Cancel are disabled, and outside taps do not
    // dismiss the dialog.
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val showUnscheduled = remember { mutableStateOf(false) }
    // Recomputed on every recomposition; an empty or non-numeric field becomes null and makes
    // valid false.
    val values = inputs.value.map(String::toIntOrNull)
    // Each day allows from 0 up to 480 minutes.
    val valid = values.all { it != null && it in 0..480 }
    AlertDialog(
        onDismissRequest = { if (!working.value) onDismiss() },
        title = { Text(if (plan.value == null) "План по времени · PRO" else "План на 7 дней") },
        text = {
            Column(
                Modifier.heightIn(max = 690.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A null plan means the input stage is shown, and any other value means the result
                // stage.
                val current = plan.value
                if (current == null) {
                    Text("Укажите доступные минуты. Длительность каждого дела меняется в его карточке. Лимиты и оценки сохраняются в JSON-копии.")
                    OutlinedButton(
                        onClick = {
                            val date = LocalDate.ofEpochDay(start.value)
                            DatePickerDialog(context, { _, y, m, d ->
                                val epoch = LocalDate.of(y, m + 1, d).toEpochDay()
                                // Only days from today up to the supported limit are accepted.
                                if (epoch >= today() && epoch < 47841L) start.value = epoch
                            }, date.year, date.monthValue - 1, date.dayOfMonth).apply {
                                // This bound only greys out earlier dates in the picker; the
                                // callback check above still rejects any earlier day that gets
                                // through.
                                datePicker.minDate = System.currentTimeMillis() - 1000
                            }.show()
                        },
                        enabled = !working.value
                    ) { Text("Начало: ${planDate(start.value)}") }
                    // chunked(3) gives rows of 3, 3 and 1 labels, and rowIndex * 3 + col maps each
                    // label to its day. For example, Sunday is row 2, column 0, which gives index
                    // 6.
                    listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс").chunked(3).forEachIndexed { rowIndex, row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            row.forEachIndexed { col, label ->
                                val index = rowIndex * 3 + col
                                OutlinedTextField(
                                    value = inputs.value[index],
                                    onValueChange = { value ->
                                        val copy = inputs.value.toMutableList()
                                        copy[index] = value.filter(Char::isDigit).take(3)
                                        inputs.value = copy
                                    },
                                    label = { Text("$label, мин", fontSize = 12.sp) },
                                    enabled = !working.value,
                                    isError = values[index] == null || values[index] !in 0..480,
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    modifier = Modifier.weight(1f)
                                )
                            }
                            // Pads the last row, which has one field, with two spacers so its
                            // field keeps the same width as the fields above.
                            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                    Text("0 — свободный день. Это предложение по вашим оценкам времени; сроки дел и история не меняются.", fontSize = 13.sp)
                    Text("PRO 299 ₽ разово", fontWeight = FontWeight.Bold)
                    // all returns true on an empty list, so this hint also appears when there are
                    // no chores at all; the same condition disables the calculate button.
                    if (state.chores.all { it.archived }) Text("Сначала добавьте дела или бесплатный готовый шаблон.")
                } else {
                    // The plan covers seven days, from startDay through startDay + 6.
                    Text("${planDate(current.startDay)} — ${planDate(current.startDay + 6)}", fontWeight = FontWeight.Bold)
                    Text("${current.occurrences} выполнений в предложенном плане · ${current.totalMinutes} мин по оценкам")
                    current.days.forEachIndexed { index, item ->
                        OutlinedButton(
                            onClick = { selectedDay.intValue = index },
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
                        ) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text((if (selectedDay.intValue == index) "• " else "") + planDate(item.day), fontSize = 13.sp)
                                Text(if (item.vacation) "Отпуск" else "${item.chores.size} дел · ${item.usedMinutes}/${item.availableMinutes} мин", fontSize = 13.sp)
                            }
                        }
                    }
                    val selected = current.days[selectedDay.intValue]
                    Text("На выбранный день", fontWeight = FontWeight.Bold)
                    if (selected.chores.isEmpty()) Text(if (selected.vacation) "Дела приостановлены на отпуск." else "Подходящих дел в этом лимите нет.")
                    // Only the first three chores of the selected day are listed, and the line
                    // below counts the rest.
                    selected.chores.take(3).forEach { Text("${it.room}: ${it.title} · ${it.minutes} мин", fontSize = 13.sp) }
                    if (selected.chores.size > 3) Text("Ещё ${selected.chores.size - 3} дел — все входят в PDF.", fontSize = 13.sp)
                    // The button appears only when something was left out, and it opens the second
                    // dialog below.
                    if (current.unscheduled.isNotEmpty()) {
                        TextButton(onClick = { showUnscheduled.value = true }) {
                            Text("Не поместилось: ${current.unscheduled.size} — посмотреть")
                        }
                    }
                    Text("План не отмечает дела сделанными. По факту выполнения нажмите «Готово» в бесплатном списке.", fontSize = 12.sp)
                }
                // Errors from saving or planning show in both stages until the next calculate
                // attempt clears them.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (working.value) Text("Распределяем дела…")
            }
        },
        confirmButton = {
            val current = plan.value
            if (current == null) {
                TextButton(
                    onClick = {
                        val budgets = values.map { it!! }
                        if (!onBudgets(budgets)) error.value = "Настройки не сохранены"
                        else {
                            working.value = true
                            error.value = null
                            // Builds the planner input from the given state with the newly entered
                            // budgets, rather than relying on state already carrying them.
                            val stateSnapshot = state.copy(planDailyMinutes = budgets)
                            scope.launch {
                                // Generation runs on the Default dispatcher, and runCatching turns
                                // any exception into the error text, or into a fixed fallback text
                                // when the exception has no message.
                                runCatching { withContext(Dispatchers.Default) { CleanPlanner.generate(stateSnapshot, start.value, budgets) } }
                                    .onSuccess { plan.value = it }
                                    .onFailure { error.value = it.message ?: "План не построен" }
                                // Runs after either outcome, so the controls unlock whether or not
                                // a plan was built.
                                working.value = false
                            }
                        }
                    },
                    enabled = valid && !working.value && state.chores.any { !it.archived }
                ) { Text("Рассчитать") }
            } else {
                // Hands the displayed plan to onPdf; the dialog itself does not close or change
                // state here.
                TextButton(onClick = { onPdf(current) }) { Text("Выполнить в PDF") }
            }
        },
        dismissButton = {
            Row {
                // Clearing the plan returns to the input stage; inputs and start are untouched, so
                // the previous entries remain.
                if (plan.value != null) TextButton(onClick = { plan.value = null }) { Text("Другие данные") }
                else TextButton(onClick = onCsv, enabled = !working.value) { Text("CSV") }
                TextButton(onClick = onDismiss, enabled = !working.value) { Text("Отмена") }
            }
        },
        modifier = Modifier.fillMaxWidth(0.94f),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
    // The plan check keeps the !! below from running while no plan exists.
    if (showUnscheduled.value && plan.value != null) {
        AlertDialog(
            onDismissRequest = { showUnscheduled.value = false },
            title = { Text("Не помещается в выбранные лимиты") },
            text = {
                Column(Modifier.heightIn(max = 500.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    plan.value!!.unscheduled.forEach {
                        // Each entry pairs a chore with the reason text shown under it.
                        Text("${it.chore.room}: ${it.chore.title} · ${it.chore.minutes} мин", fontWeight = FontWeight.Bold)
                        Text(it.reason, fontSize = 13.sp)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showUnscheduled.value = false }) { Text("Ок") } }
        )
    }
}

/*
 * The whole main screen: action buttons, a LazyColumn of reminders, chores and history, a message
 * bar with undo, and the chore, delete and plan dialogs. All state lives in remembered
 * MutableStates. Every edit goes through change, which swaps in the new CleanState, sets a
 * message, captures the stored state for undo and raises locked; the LaunchedEffect then writes it
 * with CleanStorage.save on Dispatchers.IO. The lists are rebuilt from the current state on each
 * recomposition. The PDF and CSV exports go through document-creation launchers, whose callbacks
 * hand the chosen Uri to cleanScreenSavePlan or cleanScreenSaveHistory.
 */
package store.tastyplay.cleanhome

import android.app.DatePickerDialog
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen. initial is what CleanStorage.read gave: null when the stored data can't be
 * read, and then nothing can be changed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CleanScreen(initial: CleanState?) {
    val context = LocalContext.current
    // The cast throws unless the host is a ComponentActivity; ProUi.guard gets the activity.
    val activity = context as ComponentActivity
    val scope = rememberCoroutineScope()
    val state = remember { mutableStateOf(initial) }
    val locked = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val undo = remember { mutableStateOf<CleanState?>(null) }
    val editChore = remember { mutableStateOf<Chore?>(null) }
    val choreToDelete = remember { mutableStateOf<Chore?>(null) }
    val showPlan = remember { mutableStateOf(false) }
    val pdfPlan = remember { mutableStateOf<CleanWeekPlan?>(null) }
    val now = today()
    // A change locks the screen state until it is saved off the main thread; a change made while
    // saving is saved in the next round.
    LaunchedEffect(locked.value) {
        while (locked.value) {
            val current = state.value ?: break
            // A failed save only sets the message. The change stays in memory, and the next change
            // saves the whole state again.
            if (!withContext(Dispatchers.IO) { CleanStorage.save(context, current) }) message.value = "Изменения не сохранены"
            // Identity, not equality, decides whether another round runs: a change made meanwhile
            // is a new object, even if it is equal to the saved one.
            if (current === state.value) locked.value = false
        }
    }
    fun change(next: CleanState, text: String) {
        state.value = next
        locked.value = true
        message.value = text
        // This reads storage at once, before the effect can start saving next, so undo holds what
        // was stored before this change.
        undo.value = UndoLedger.captureUndoState(context)
    }
    // onPdf sets pdfPlan just before launching, so the callback reads the plan chosen then. A
    // cancelled picker gives a null uri, and nothing is written.
    val pdfFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        val plan = pdfPlan.value
        if (uri != null && plan != null) scope.launch { cleanScreenSavePlan(context, uri, plan, message) }
    }
    // The history is read when the file is picked, not when the picker was opened.
    val csvFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val history = state.value?.history
        if (uri != null && history != null) scope.launch { cleanScreenSaveHistory(context, uri, history, message) }
    }
    Column(Modifier.fillMaxSize().background(Canvas).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val current = state.value
        if (current == null) {
            Text("Сохранённые данные не читаются. Чтобы их не потерять, приложение ничего не меняет.", color = Urgent, fontWeight = FontWeight.Bold)
            // Only the Column's lambda ends here; the early return further down keeps the dialogs
            // from being drawn too.
            return@Column
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The blank Chore opens ChoreDialog in add mode, which the dialog and the save below
            // detect by its empty id.
            Button({ editChore.value = Chore("", "", "", "", now, 7) }) { Text("Добавить дело") }
            OutlinedButton({ change(withStarterTasks(current), "Шаблон добавлен") }) { Text("Бесплатный шаблон") }
            OutlinedButton({ ProUi.guard(activity, "План по времени") { showPlan.value = true } }, content = CleanLabels.planButtonText)
            OutlinedButton({ ProUi.guard(activity, "CSV истории") { csvFile.launch("history.csv") } }, content = CleanLabels.csvHistoryText)
            OutlinedButton({
                val date = LocalDate.ofEpochDay(current.vacationUntil ?: now)
                DatePickerDialog(context, { _, y, m, d ->
                    val until = LocalDate.of(y, m + 1, d).toEpochDay()
                    // This uses state.value, not current, because the dialog may answer after
                    // other changes, and those must be kept.
                    change(state.value!!.copy(vacationUntil = until), "Отпуск до " + date(until))
                }, date.year, date.monthValue - 1, date.dayOfMonth).show()
            }) { Text(current.vacationUntil?.let { "Отпуск до " + date(it) } ?: "Отпуск") }
            if (current.vacationUntil != null) TextButton({ change(current.copy(vacationUntil = null), "Отпуск снят") }) { Text("Снять отпуск") }
        }
        // effectiveDue folds the vacation in. With vacationUntil 105, a chore due 100 counts as
        // due 106 and stays out of the reminders until then.
        val reminders = current.chores.filter { !it.archived && effectiveDue(it, current) <= now }
            .map { chore -> CleanReminderItem(chore.id, current.rooms.find { it.id == chore.roomId }?.name ?: "", chore.title, effectiveDue(chore, current)) }
        // Active chores come first, since false sorts before true, then by effective due day.
        val chores = current.chores.sortedWith(compareBy<Chore>({ it.archived }, { effectiveDue(it, current) }))
        // Newest first; entries of one day keep the order in which they were added, last on top.
        val history = current.history.asReversed().sortedByDescending(Completion::day)
        // LazyColumn keys must be unique within the list, so reminder rows key on chore id and
        // history rows on completion id.
        val reminderKey = CleanReminderKeyAt(CleanReminderItem::choreId, reminders)
        val historyKey = CleanItemKeyAt(Completion::id, history)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (reminders.isNotEmpty()) item { Text("Пора сделать: ${reminders.size}", color = Urgent, fontWeight = FontWeight.Bold) }
            items(reminders.size, { reminderKey(it)!! }, CleanReminderTypeAt(CleanItemsNoContentType, reminders)) { i ->
                Text("${reminders[i].roomName}: ${reminders[i].title} · ${date(reminders[i].dueDay)}", color = Ink)
            }
            if (chores.isEmpty()) item { Text("Дел пока нет. Добавьте дело или бесплатный шаблон.", color = Ink) }
            // Chore rows have no key, so they are matched by position. CleanScreenItems gets the
            // same state holders as this screen.
            items(chores.size) { i ->
                with(CleanScreenItems(chores, state, now, context, locked, message, undo, editChore, choreToDelete)) { invoke(i) }
            }
            if (history.isNotEmpty()) item { Text("История", color = Ink, fontWeight = FontWeight.Bold) }
            items(history.size, { historyKey(it)!! }, CleanItemTypeAt(CleanItemsNoContentType, history)) { i ->
                with(CleanItemCard(history)) { invoke(i) }
            }
        }
        if (message.value != null || undo.value != null) Row(verticalAlignment = Alignment.CenterVertically) {
            Text(message.value ?: "", Modifier.weight(1f), color = Ink)
            // Undo puts the captured stored state back and raises locked so the effect saves it.
            // It also drops undo, so each change can be undone once.
            undo.value?.let { previous -> TextButton({ state.value = previous; undo.value = null; locked.value = true; message.value = "Изменение отменено" }) { Text("Отменить") } }
            TextButton({ message.value = null; undo.value = null }, content = CleanLabels.understoodText)
        }
    }
    val current = state.value ?: return
    editChore.value?.let { chore -> ChoreDialog(chore, current.rooms, { editChore.value = null }) { roomName, edited ->
        val room = current.rooms.firstOrNull { it.name.equals(roomName, true) } ?: Room(UUID.randomUUID().toString(), roomName)
        // An edited chore keeps its id; a new chore gets a fresh UUID here, since the blank Chore
        // carried an empty one.
        val saved = edited.copy(id = chore.id.ifEmpty { UUID.randomUUID().toString() }, roomId = room.id)
        val rooms = if (room in current.rooms) current.rooms else current.rooms + room
        val chores = if (chore.id.isEmpty()) current.chores + saved else current.chores.map { if (it.id == chore.id) saved else it }
        editChore.value = null
        change(current.copy(rooms = rooms, chores = chores), if (chore.id.isEmpty()) "Дело добавлено" else "Дело изменено")
    } }
    choreToDelete.value?.let { chore ->
        AlertDialog(
            onDismissRequest = { choreToDelete.value = null },
            title = { Text("Удалить «${chore.title}»?") },
            text = { Text("История выполнений останется.") },
            confirmButton = { TextButton({ choreToDelete.value = null; change(current.copy(chores = current.chores.filter { it.id != chore.id }), "Дело удалено") }) { Text(NoteRu.deleteChore) } },
            dismissButton = { TextButton({ choreToDelete.value = null }) { Text("Отмена") } }
        )
    }
    if (showPlan.value) CleanPlanDialog(
        current,
        onDismiss = { showPlan.value = false },
        onBudgets = { budgets -> val next = current.copy(planDailyMinutes = budgets); CleanStorage.save(context, next).also { if (it) state.value = next } },
        onPdf = { plan -> pdfPlan.value = plan; pdfFile.launch("plan.pdf") },
        onCsv = { csvFile.launch("history.csv") }
    )
}

/**
 * Edits a chore; saving stays off while a field is outside what CleanStorage.decode accepts.
 */
@Composable
private fun ChoreDialog(chore: Chore, rooms: List<Room>, onDismiss: () -> Unit, onSave: (String, Chore) -> Unit) {
    // remember has no key, so the fields start from chore once. A new dialog starts fresh because
    // editChore goes null on close.
    val room = remember { mutableStateOf(rooms.find { it.id == chore.roomId }?.name ?: "") }
    val title = remember { mutableStateOf(chore.title) }
    val note = remember { mutableStateOf(chore.note) }
    val every = remember { mutableStateOf(chore.everyDays.toString()) }
    val minutes = remember { mutableStateOf(chore.estimatedMinutes.toString()) }
    // Each parse yields null when the text is empty or out of range. A null disables saving and
    // marks the field as an error.
    val everyDays = every.value.toIntOrNull()?.takeIf { it in 0..365 }
    val estimate = minutes.value.toIntOrNull()?.takeIf { it in 1..480 }
    // Names are checked after trimming, so "  " counts as blank and surrounding spaces don't count
    // against 50 or 80.
    val roomOk = room.value.isNotBlank() && room.value.trim().length <= 50
    val titleOk = title.value.isNotBlank() && title.value.trim().length <= 80
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (chore.id.isEmpty()) "Новое дело" else "Изменить дело") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(room.value, { room.value = it }, label = { Text("Комната") }, isError = !roomOk, singleLine = true)
                OutlinedTextField(title.value, { title.value = it }, label = { Text("Название") }, isError = !titleOk, singleLine = true)
                OutlinedTextField(note.value, { note.value = it }, label = { Text("Заметка") }, isError = note.value.length > 400)
                // Only digits are kept, at most three; for example "1a2b" becomes "12". The range
                // check above does the rest.
                OutlinedTextField(every.value, { every.value = it.filter(Char::isDigit).take(3) }, label = { Text("Каждые, дней (0 — разово)") }, isError = everyDays == null, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(minutes.value, { minutes.value = it.filter(Char::isDigit).take(3) }, label = { Text("Минуты") }, isError = estimate == null, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            }
        },
        confirmButton = {
            TextButton(
                { onSave(room.value.trim(), chore.copy(title = title.value.trim(), note = note.value, everyDays = everyDays!!, estimatedMinutes = estimate!!)) },
                enabled = roomOk && titleOk && note.value.length <= 400 && everyDays != null && estimate != null
            ) { Text("Сохранить") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } }
    )
}

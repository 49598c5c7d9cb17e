/*
 * Compose UI tests of the main screen on Robolectric, driving MainActivity through clicks and text
 * entry. start stores a state and recreates the activity so the screen opens on it. waitStored
 * polls the stored state, because saves run off the main thread after a click. The tests then
 * check both what the screen shows and what was saved.
 */
package store.tastyplay.cleanhome

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CleanScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun start(vararg chores: Chore, history: List<Completion> = emptyList(), rooms: List<Room> = listOf(kitchen)) {
        CleanStorage.save(rule.activity, CleanState(rooms, chores.toList(), history))
        rule.activityRule.scenario.recreate()
    }

    /**
     * Polls for up to 5000 ms. A null read, as with unreadable data, never satisfies the
     * condition.
     */
    private fun waitStored(condition: (CleanState) -> Boolean) = rule.waitUntil(5000) { CleanStorage.read(rule.activity)?.let(condition) == true }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun firstRunShowsEmptyListAndTemplateAddsOnce() {
        rule.onNodeWithText("Дел пока нет. Добавьте дело или бесплатный шаблон.").assertExists()
        click("Бесплатный шаблон")
        rule.onNodeWithText("Протереть столешницу").assertExists()
        waitStored { it.chores.size == 16 }
        click("Бесплатный шаблон")
        // Idling lets the second click's change reach storage before counting. The template must
        // not add its 16 chores or 5 rooms again.
        rule.waitForIdle()
        waitStored { it.chores.size == 16 && it.rooms.size == 5 }
    }

    @Test fun unreadableDataIsToldAndKept() {
        rule.activity.getSharedPreferences("clean_home_state", Context.MODE_PRIVATE).edit().putString("json", "{").commit()
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Сохранённые данные не читаются", substring = true).assertExists()
        // With unreadable data no buttons are drawn, so nothing can overwrite it.
        rule.onNodeWithText("Добавить дело").assertDoesNotExist()
    }

    @Test fun doneIsSavedAndReadAfterRestart() {
        start(chore("Пол", every = 3))
        click(NoteRu.cleanDone)
        rule.onNodeWithText(NoteRu.cleanDoneStored).assertExists()
        // A chore every 3 days, done today, is next due today + 3. The recreated screen still
        // shows it and its history.
        waitStored { it.history.size == 1 && it.chores[0].dueDay == today() + 3 }
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("История").assertExists()
        rule.onNodeWithText("Кухня · ${date(today() + 3)} · каждые 3 дн.").assertExists()
    }

    @Test fun oneOffDoneThenRestore() {
        start(chore("Окна", every = 0))
        click(NoteRu.cleanDone)
        waitStored { it.chores[0].archived }
        click(NoteRu.cleanRestore)
        rule.onNodeWithText(NoteRu.cleanRestored).assertExists()
        // Restoring removes today's completion, so the history is empty again.
        waitStored { !it.chores[0].archived && it.history.isEmpty() }
    }

    @Test fun undoGoesBackToStoredState() {
        start(chore("Пол"))
        click(NoteRu.cleanDone)
        waitStored { it.history.size == 1 }
        click("Отменить")
        rule.onNodeWithText("Изменение отменено").assertExists()
        // Undo brings back and saves again the state stored before the click: no history, and due
        // today.
        waitStored { it.history.isEmpty() && it.chores[0].dueDay == today() }
    }

    @Test fun addRefusesBadInputThenEdit() {
        click("Добавить дело")
        rule.onNodeWithText("Комната").performTextReplacement("Балкон")
        rule.onNodeWithText("Название").performTextReplacement("Полить цветы")
        rule.onNodeWithText("Минуты").performTextReplacement("0")
        // 0 minutes is outside 1..480, so saving is disabled.
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        rule.onNodeWithText("Минуты").performTextReplacement("20")
        rule.onNodeWithText("Сохранить").assertIsEnabled().performClick()
        rule.onNodeWithText("Полить цветы").assertExists()
        waitStored { it.rooms.single().name == "Балкон" && it.chores.single().estimatedMinutes == 20 }
        click(NoteRu.editChore)
        rule.onNodeWithText("Название").performTextReplacement("Полить кактус")
        click("Сохранить")
        rule.onNodeWithText("Полить кактус").assertExists()
        // The room field still holds "Балкон", which matches the existing room, so no second room
        // is made.
        waitStored { it.chores.single().title == "Полить кактус" && it.rooms.size == 1 }
    }

    @Test fun deleteAfterConfirmationKeepsHistory() {
        val floor = chore("Пол")
        start(floor, history = listOf(Completion(id(), floor.id, "Кухня", "Пол", today() - 1)))
        click(NoteRu.deleteChore)
        // The card and the dialog both show the delete text; only the node inside the dialog
        // confirms.
        rule.onNode(hasText(NoteRu.deleteChore) and hasAnyAncestor(isDialog())).performClick()
        waitStored { it.chores.isEmpty() && it.history.size == 1 }
    }

    @Test fun vacationShiftsCardsAndReminders() {
        start(chore("Пол"))
        rule.onNodeWithText("Пора сделать: 1").assertExists()
        click("Отпуск")
        val until = LocalDate.ofEpochDay(today() + 3)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(until.year, until.monthValue - 1, until.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // A vacation until today + 3 moves the card's due day to today + 4 and takes the chore out
        // of the reminders.
        rule.onNodeWithText("Кухня · ${date(today() + 4)} · каждые 7 дн.").assertExists()
        rule.onNodeWithText("Пора сделать: 1").assertDoesNotExist()
        click("Снять отпуск")
        rule.onNodeWithText("Кухня · ${date(today())} · каждые 7 дн.").assertExists()
        waitStored { it.vacationUntil == null }
    }

    @Test fun remindersListOnlyDueChores() {
        start(chore("Пол", due = today() - 1), chore("Окна", due = today() + 5))
        rule.onNodeWithText("Пора сделать: 1").assertExists()
        rule.onNodeWithText("Кухня: Пол · ${date(today() - 1)}").assertExists()
        // Due yesterday counts as a reminder; due in five days does not.
        rule.onNodeWithText("Кухня: Окна", substring = true).assertDoesNotExist()
    }

    @Test fun historyNewestFirst() {
        start(history = listOf(Completion(id(), id(), "Кухня", "Старое", 100), Completion(id(), id(), "Кухня", "Новое", 200)))
        val top = { title: String -> rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top means higher on screen: day 200 must sit above day 100.
        assertTrue(top("Новое") < top("Старое"))
    }

    @Test fun failedSaveIsTold() {
        // Fifty rooms is the most storage accepts. The template's rooms push the count past it, so
        // the save fails, the message shows and storage keeps 50 rooms.
        start(rooms = List(50) { Room(id(), "Комната $it") })
        click("Бесплатный шаблон")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Изменения не сохранены").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(50, CleanStorage.read(rule.activity)!!.rooms.size)
    }
}

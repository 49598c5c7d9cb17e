/*
 * Robolectric tests of the rules outside the UI: completing and undoing chores, the weekly
 * planner, storage and its refusals, the starter template and vacation shifts. They call the
 * functions directly on hand-built CleanState values, with days as plain epoch-day numbers.
 */
package store.tastyplay.cleanhome

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CleanRulesTest {
    private val monday = LocalDate.of(2024, 1, 1).toEpochDay()

    @Test fun doneAndRestore() {
        val repeating = chore("Пол", due = 100, every = 3)
        val oneOff = chore("Окна", due = 100, every = 0)
        val state = CleanState(listOf(kitchen), listOf(repeating, oneOff))
        val done = cleanCompleteChore(state, repeating, 101)
        // The chore is due 100, every 3 days, and done on day 101. The next due day counts from
        // the completion day: 101 + 3 = 104.
        assertEquals(104L, done.chores[0].dueDay)
        assertFalse(done.chores[0].archived)
        assertEquals(listOf("Кухня" to "Пол"), done.history.map { it.roomName to it.title })
        assertEquals(101L, done.history[0].day)
        val archived = cleanCompleteChore(done, oneOff, 101)
        assertTrue(archived.chores[1].archived)
        // Undo on the same day returns the one-off to due 101. It drops only its own completion
        // and keeps the repeating chore's.
        val restored = cleanUndoCompletion(archived, oneOff.id, 101)
        assertEquals(oneOff.copy(dueDay = 101), restored.chores[1])
        assertEquals(done.history, restored.history)
    }

    @Test fun plannerFollowsWeekdaysVacationAndLimits() {
        val fits = chore("А", due = monday, every = 7, minutes = 10)
        val tooLong = chore("Б", due = monday, every = 0, minutes = 30)
        val noRoom = chore("В", due = monday, every = 30, minutes = 5)
        val state = CleanState(listOf(kitchen), listOf(fits, tooLong, noRoom))
        // With budgets 10,0,0,0,0,0,0, "А" (10 min) fills the first day. "Б" (30 min) exceeds
        // every day's limit, and "В" (5 min) finds no day with time left, so each gets its own
        // reason.
        val plan = CleanPlanner.generate(state, monday, listOf(10, 0, 0, 0, 0, 0, 0))
        assertEquals(listOf(10, 0, 0, 0, 0, 0, 0), plan.days.map { it.availableMinutes })
        assertEquals(listOf("А"), plan.days[0].chores.map { it.title })
        assertEquals(
            listOf("Б" to "Оценка времени больше доступного лимита подходящих дней", "В" to "В пределах указанного времени места на этой неделе не хватило"),
            plan.unscheduled.map { it.chore.title to it.reason }
        )
        // Starting one day after monday moves the 10 minutes to the seventh day, so the budgets
        // follow the weekday, not the plan's first day.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 10), CleanPlanner.generate(state, monday + 1, listOf(10, 0, 0, 0, 0, 0, 0)).days.map { it.availableMinutes })
        // With vacationUntil on the first day, that day is a vacation with 0 minutes. All three
        // chores, 10 + 30 + 5 = 45 minutes, fit the next day's 60.
        val vacation = CleanPlanner.generate(state.copy(vacationUntil = monday), monday, listOf(60, 60, 60, 60, 60, 60, 60))
        assertEquals(listOf(true, false), vacation.days.take(2).map { it.vacation })
        assertEquals(0, vacation.days[0].availableMinutes)
        assertEquals(listOf("А", "Б", "В"), vacation.days[1].chores.map { it.title })
    }

    @Test fun storageRoundTripAndRefusals() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val state = CleanState(listOf(kitchen), listOf(chore("Пол")), listOf(Completion(id(), id(), "Кухня", "Пол", 5)), 300, listOf(1, 2, 3, 4, 5, 6, 7))
        assertEquals(CleanState(), CleanStorage.read(context))
        assertTrue(CleanStorage.save(context, state))
        assertEquals(state, CleanStorage.read(context))
        assertNull(CleanStorage.decode("{"))
        // decode refuses 51 rooms and, below, a blank title. save refuses 0 minutes and leaves the
        // stored state as it was.
        assertNull(CleanStorage.decode(CleanStorage.encode(state.copy(rooms = List(51) { Room(id(), "К") }))))
        assertNull(CleanStorage.decode(CleanStorage.encode(state).replace("\"Пол\"", "\" \"")))
        assertFalse(CleanStorage.save(context, state.copy(chores = listOf(chore("Пол", minutes = 0)))))
        assertEquals(state, CleanStorage.read(context))
        // Unparsable stored JSON makes read return null, the case CleanScreen shows as unreadable.
        context.getSharedPreferences("clean_home_state", Context.MODE_PRIVATE).edit().putString("json", "{").commit()
        assertNull(CleanStorage.read(context))
    }

    @Test fun starterTemplateAddsNothingTwice() {
        val once = withStarterTasks(CleanState())
        assertEquals(5 to 16, once.rooms.size to once.chores.size)
        assertEquals(once, withStarterTasks(once))
    }

    @Test fun vacationShiftsOnlyEarlierDueDays() {
        val state = CleanState(vacationUntil = 105)
        // A vacation until 105 moves due 100 to 106, the day after. A due day of 110 is already
        // later and stays.
        assertEquals(106L, effectiveDue(chore("Пол", due = 100), state))
        assertEquals(110L, effectiveDue(chore("Пол", due = 110), state))
        assertEquals(100L, effectiveDue(chore("Пол", due = 100), CleanState()))
    }
}

/*
 * Works with dates as epoch-day counts and seeds a state with a fixed set of starter rooms and
 * chores. withStarterTasks reuses rooms whose names match, ignoring case, and creates any that are
 * missing with random ids. It adds only the chores that are not already active in that room, and
 * it staggers their first due days by cadence. effectiveDue pushes a chore's due day past the
 * vacation end stored in the state.
 */
package store.tastyplay.cleanhome

import java.time.LocalDate
import java.util.UUID

private const val MAX_BYTES = 1_000_000
private const val PREF = "clean_home_state"
private const val KEY = "json"

/**
 * Current local date as a count of days since the epoch, the same unit that starter chores receive
 * as their dueDay.
 */
fun today(): Long = LocalDate.now().toEpochDay()

// Nothing falls due before the day after the vacation ends.
fun effectiveDue(chore: Chore, state: CleanState): Long = chore.dueDay.let { due ->
    val until = state.vacationUntil ?: return@let due
    // Example: with due 100 and vacationUntil 105 the result is 106, while due 110 stays 110; a
    // null vacationUntil returns due unchanged.
    maxOf(due, until + 1)
}

/**
 * Each pair holds a task title and its cadence, which becomes the new chore's everyDays.
 */
val starterRooms = listOf(
    StarterRoom(
        name = "Кухня",
        tasks = listOf(
            "Протереть столешницу" to 1,
            "Вымыть раковину" to 3,
            "Проверить холодильник" to 7,
            "Очистить вытяжку" to 30
        )
    ),
    StarterRoom(
        name = "Ванная",
        tasks = listOf(
            "Протереть раковину" to 3,
            "Почистить сантехнику" to 7,
            "Заменить полотенца" to 7,
            "Проверить стиральную машину" to 30
        )
    ),
    StarterRoom(
        name = "Спальня",
        tasks = listOf(
            "Поменять постельное бельё" to 14,
            "Протереть пыль" to 7,
            "Пропылесосить" to 7
        )
    ),
    StarterRoom(
        name = "Гостиная",
        tasks = listOf(
            "Протереть пыль" to 7,
            "Пропылесосить" to 7,
            "Вымыть окна" to 90
        )
    ),
    StarterRoom(
        name = "Прихожая",
        tasks = listOf(
            "Подмести пол" to 3,
            "Разобрать обувь" to 14
        )
    )
)

fun withStarterTasks(state: CleanState): CleanState {
    // Working on mutable copies means a room created for one starter can be found by later
    // lookups, and the input state itself is never modified.
    val rooms = state.rooms.toMutableList()
    val chores = state.chores.toMutableList()
    // A room whose name matches, ignoring case, is reused so repeated runs do not duplicate rooms;
    // otherwise a new room is appended.
    starterRooms.forEach { starter ->
        val room = rooms.firstOrNull { it.name.equals(starter.name, true) } ?: Room(
            id = UUID.randomUUID().toString(),
            name = starter.name
        ).also { rooms.add(it) }
        // A title that already exists, ignoring case, as an unarchived chore in this room is
        // skipped, so a second call adds nothing; archived chores do not block re-adding.
        starter.tasks.forEach { (title, cadence) ->
            if (chores.any { it.roomId == room.id && it.title.equals(title, true) && !it.archived }) return@forEach
            // Spread the first due dates so new chores don't all fall due at once.
            val delay = when {
                // Example: cadence 7 fails the first two tests and gets delay 2, so it is first
                // due two days from today; cadence 90 gets 14.
                cadence <= 1 -> 0
                cadence <= 3 -> 1
                cadence <= 7 -> 2
                cadence <= 14 -> 4
                cadence <= 30 -> 7
                else -> 14
            }
            chores.add(
                Chore(
                    id = UUID.randomUUID().toString(),
                    roomId = room.id,
                    title = title,
                    note = "",
                    dueDay = today() + delay,
                    everyDays = cadence
                )
            )
        }
    }
    return state.copy(rooms = rooms, chores = chores)
}

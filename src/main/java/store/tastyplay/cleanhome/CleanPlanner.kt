/*
 * Builds a seven-day cleaning plan from startDay by filling each day's minute budget with due
 * chores, then lists chores still due by the week's end as unscheduled, each with a reason.
 * Scheduling a chore moves its entry in the shared dueById map, and both later days and the
 * unscheduled list read that map.
 */
package store.tastyplay.cleanhome

import java.time.LocalDate

/** Deterministic weekly planner; due chores overflow instead of being moved to an empty day. */
object CleanPlanner {
    fun generate(state: CleanState, startDay: Long, budgets: List<Int>): CleanWeekPlan {
        // Budgets are indexed by ISO day of week, Monday first, and each is limited to 0..480
        // minutes.
        require(startDay in 0L until 47841L && budgets.size == 7 && budgets.all { it in 0..480 })
        val chores = state.chores.filterNot(Chore::archived)
        val choreById = chores.associateBy(Chore::id)
        val roomNames = state.rooms.associate { it.id to it.name }
        val dueById = chores.associate { it.id to effectiveDue(it, state) }.toMutableMap()
        val days = (startDay..startDay + 6).map { day ->
            val vacation = state.vacationUntil?.let { day <= it } == true
            val budget = if (vacation) 0
                else budgets[LocalDate.ofEpochDay(day).dayOfWeek.value - 1]
            var remaining = budget
            val scheduled = mutableListOf<PlannedChore>()
            val scheduledIds = mutableSetOf<String>()
            while (remaining > 0) {
                val chore = dueById.entries.asSequence()
                    .filter { (id, due) -> due <= day && id !in scheduledIds }
                    .map { choreById.getValue(it.key) }
                    .filter { it.estimatedMinutes <= remaining }
                    .sortedWith(
                        compareByDescending<Chore> { (day - dueById.getValue(it.id)).toDouble() / maxOf(1, it.everyDays) }
                            .thenBy { dueById.getValue(it.id) }
                            .thenBy(Chore::roomId)
                            .thenBy(Chore::title)
                            .thenBy(Chore::id)
                    )
                    .firstOrNull() ?: break
                scheduled += occurrence(roomNames, chore, dueById.getValue(chore.id), day)
                remaining -= chore.estimatedMinutes
                scheduledIds += chore.id
                // An everyDays of 0 marks a one-off chore, which is dropped after it is planned
                // once. Any other chore becomes due again everyDays after the day it was planned.
                if (chore.everyDays == 0) dueById.remove(chore.id)
                else dueById[chore.id] = day + chore.everyDays
            }
            PlannedDay(day, budget, vacation, scheduled.toList())
        }
        val endDay = startDay + 6
        val unscheduled = dueById.filterValues { it <= endDay }
            .entries.sortedWith(compareBy<Map.Entry<String, Long>> { it.value }.thenBy { choreById.getValue(it.key).title })
            .map { (id, due) ->
                val chore = choreById.getValue(id)
                // The reason compares the chore's estimate with the largest availableMinutes among
                // non-vacation days from its due day onward, or with 0 if there is no such day.
                val maxAvailable = days.filter { it.day >= due && !it.vacation }
                    .maxOfOrNull(PlannedDay::availableMinutes) ?: 0
                val reason = if (maxAvailable < chore.estimatedMinutes)
                    "Оценка времени больше доступного лимита подходящих дней"
                else
                    "В пределах указанного времени места на этой неделе не хватило"
                UnscheduledChore(occurrence(roomNames, chore, due, endDay), reason)
            }
        return CleanWeekPlan(startDay, days, unscheduled)
    }

    /**
     * A chore whose room is missing gets an empty room name.
     */
    private fun occurrence(roomNames: Map<String, String>, chore: Chore, due: Long, day: Long) =
        PlannedChore(
            choreId = chore.id,
            room = roomNames[chore.roomId].orEmpty(),
            title = chore.title,
            note = chore.note,
            dueDay = due,
            plannedDay = day,
            minutes = chore.estimatedMinutes
        )
}

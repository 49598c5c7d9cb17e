/*
 * Persists a CleanState as one JSON string in private shared preferences and rebuilds it with
 * strict checks. save enforces size caps, encodes, then runs the text through decode before
 * committing, so only text that decode accepts is written. read returns a fresh default state when
 * nothing was ever stored, and null when stored text fails decode. decode wraps all parsing and
 * every require in runCatching, so a missing field, wrong type, broken limit or dangling reference
 * yields null instead of an exception.
 */
package store.tastyplay.cleanhome

import android.content.Context
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object CleanStorage {
    private const val PREFS = "clean_home_state"
    private const val KEY = "json"
    private const val MAX_BYTES = 1_000_000
    private const val MAX_ROOMS = 50
    private const val MAX_CHORES = 1_000
    private const val MAX_HISTORY = 5_000

    fun read(context: Context): CleanState? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // An absent key means nothing was saved yet, which is kept distinct from corrupt data
        // returning null below.
        if (!prefs.contains(KEY)) return CleanState()
        return prefs.getString(KEY, null)?.let(::decode)
    }

    fun save(context: Context, state: CleanState): Boolean {
        // Counts are checked before encoding; a breach returns false and leaves the previous
        // stored value untouched.
        if (state.rooms.size > MAX_ROOMS || state.chores.size > MAX_CHORES || state.history.size > MAX_HISTORY) return false
        val json = encode(state)
        // The cap is on encoded bytes, not characters, so multibyte names use more of the budget.
        if (json.toByteArray().size > MAX_BYTES) return false
        // Only persist what would read back successfully.
        if (decode(json) == null) return false
        // commit writes synchronously, so the returned Boolean reports whether the write itself
        // succeeded.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).commit()
    }

    fun encode(state: CleanState): String {
        // The schema value must equal the one decode requires, or every saved state would read
        // back as null.
        val root = JSONObject().put("schema", 1)
        root.put("rooms", JSONArray().also { array -> state.rooms.forEach { array.put(JSONObject().put("id", it.id).put("name", it.name)) } })
        root.put("chores", JSONArray().also { array -> state.chores.forEach { array.put(JSONObject().put("id", it.id).put("roomId", it.roomId).put("title", it.title).put("note", it.note).put("dueDay", it.dueDay).put("everyDays", it.everyDays).put("archived", it.archived).put("estimatedMinutes", it.estimatedMinutes)) } })
        root.put("history", JSONArray().also { array -> state.history.forEach { array.put(JSONObject().put("id", it.id).put("choreId", it.choreId).put("roomName", it.roomName).put("title", it.title).put("day", it.day)) } })
        // A null vacation is written as JSON null so that decode's isNull check recognises it.
        root.put("vacationUntil", state.vacationUntil ?: JSONObject.NULL)
        root.put("planDailyMinutes", JSONArray(state.planDailyMinutes))
        // Indentation adds whitespace that also counts against MAX_BYTES in save and decode.
        return root.toString(2)
    }

    fun decode(raw: String): CleanState? = runCatching {
        // Size and array lengths are checked before any objects are built from the input.
        require(raw.toByteArray().size <= MAX_BYTES)
        val root = JSONObject(raw)
        require(root.getInt("schema") == 1)
        val roomsJson = root.getJSONArray("rooms")
        val choresJson = root.getJSONArray("chores")
        val historyJson = root.getJSONArray("history")
        require(roomsJson.length() <= MAX_ROOMS && choresJson.length() <= MAX_CHORES && historyJson.length() <= MAX_HISTORY)
        val rooms = (0 until roomsJson.length()).map { index ->
            val item = roomsJson.getJSONObject(index)
            Room(item.getString("id"), item.getString("name"))
        }
        val chores = (0 until choresJson.length()).map { index ->
            val item = choresJson.getJSONObject(index)
            // Only estimatedMinutes may be missing and defaults to 15; every other getter throws
            // on a missing or mistyped field, which makes decode return null.
            Chore(item.getString("id"), item.getString("roomId"), item.getString("title"), item.getString("note"), item.getLong("dueDay"), item.getInt("everyDays"), item.getBoolean("archived"), if (item.has("estimatedMinutes")) item.getInt("estimatedMinutes") else 15)
        }
        val history = (0 until historyJson.length()).map { index ->
            val item = historyJson.getJSONObject(index)
            Completion(item.getString("id"), item.getString("choreId"), item.getString("roomName"), item.getString("title"), item.getLong("day"))
        }
        // isNull is true both for an absent key and for JSON null, so either means no vacation.
        val vacation = if (root.isNull("vacationUntil")) null else root.getLong("vacationUntil")
        // One entry per weekday; older data without it gets the default plan.
        val planMinutes = if (root.has("planDailyMinutes")) { val array = root.getJSONArray("planDailyMinutes"); require(array.length() == 7); (0 until 7).map { array.getInt(it) } } else listOf(30, 30, 30, 30, 30, 60, 60)
        // The id set serves both the duplicate check and the room lookup for each chore.
        val roomIds = rooms.map { it.id }.toSet()
        require(roomIds.size == rooms.size)
        rooms.forEach { room -> require(validId(room.id) && room.name.isNotBlank() && room.name.length <= 50) }
        require(chores.map { it.id }.distinct().size == chores.size)
        // A chore whose roomId matches no decoded room rejects the whole state.
        chores.forEach { chore -> require(validId(chore.id) && chore.roomId in roomIds && chore.title.isNotBlank() && chore.title.length <= 80 && chore.note.length <= 400 && chore.dueDay in 0..47_846 && chore.everyDays in 0..365 && chore.estimatedMinutes in 1..480) }
        require(history.map { it.id }.distinct().size == history.size)
        // History choreId must only parse as a UUID and is not matched against current chores;
        // roomName may be blank.
        history.forEach { item -> require(validId(item.id) && validId(item.choreId) && item.roomName.length <= 50 && item.title.isNotBlank() && item.title.length <= 80 && item.day in 0..47_846) }
        vacation?.let { require(it in 0..47_846) }
        // Zero minutes is allowed for a weekday, and 480 is the upper bound.
        planMinutes.forEach { require(it in 0..480) }
        CleanState(rooms, chores, history, vacation, planMinutes)
    }.getOrNull()

    // An id is valid when it parses as a UUID.
    private fun validId(value: String): Boolean = runCatching { UUID.fromString(value) }.isSuccess
}

/*
 * CleanScreen builds one over the reminders, with choreId as the key, for the reminder rows of its
 * LazyColumn.
 */
package store.tastyplay.cleanhome

/**
 * Turns a list index into the key of items[index]. An index outside items throws.
 */
class CleanReminderKeyAt(private val key: (CleanReminderItem) -> Any?, private val items: List<CleanReminderItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return key(items[index]) }
}

/*
 * CleanScreen passes one over the reminders, wrapping CleanItemsNoContentType, as the content type
 * lookup of the reminder rows.
 */
package store.tastyplay.cleanhome

/**
 * Turns a list index into the content type of items[index]. An index outside items throws.
 */
class CleanReminderTypeAt(private val contentType: (CleanReminderItem) -> Any?, private val items: List<CleanReminderItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}

package store.tastyplay.cleanhome

/**
 * Turns a list index into the content type of items[index]. An index outside items throws.
 */
class CleanItemTypeAtAlt(private val contentType: Function1<CleanReminderItem, Any?>, private val items: List<CleanReminderItem>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? { return contentType(items[p1]) }
}

package store.tastyplay.cleanhome

/**
 * Turns a list index into the key of items[index]. An index outside items throws.
 */
class CleanItemKeyAt(private val key: Function1<Completion, Any?>, private val items: List<Completion>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? { return key(items[p1]) }
}

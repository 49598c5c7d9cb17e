/*
 * Adapts a per-item key function into an index lookup over items.
 */
package store.tastyplay.cleanhome

class CleanItemKeyAt(private val key: (Completion) -> Any?, private val items: List<Completion>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return key(items[index]) }
}

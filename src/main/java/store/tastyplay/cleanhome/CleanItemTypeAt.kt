/*
 * Adapts a per-item content-type function into an index-based lookup over items.
 */
package store.tastyplay.cleanhome

class CleanItemTypeAt(private val contentType: (Completion) -> Any?, private val items: List<Completion>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}

package store.tastyplay.cleanhome

/**
 * Returns null for any item, whatever its type.
 */
object CleanItemsNoKey : Function1<Any, Any?> {
    override fun invoke(p1: Any): Nothing? { return null }
}

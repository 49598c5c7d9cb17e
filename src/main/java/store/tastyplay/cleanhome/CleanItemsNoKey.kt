/*
 * Key function that returns null for every item it is given.
 */
package store.tastyplay.cleanhome

object CleanItemsNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Nothing? { return null }
}

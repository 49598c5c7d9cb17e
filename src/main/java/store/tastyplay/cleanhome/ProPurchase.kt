/*
 * PRO_PRODUCT is the one product id, used both to buy in ProController and to check ownership
 * here.
 */
package store.tastyplay.cleanhome

import android.content.Context
import appstore.AppStore

const val PRO_PRODUCT = "pro"

/**
 * PRO is active only while the store says that it is owned.
 */
class ProPurchase(private val context: Context) {
    fun active(): Boolean = AppStore.owns(PRO_PRODUCT)
}

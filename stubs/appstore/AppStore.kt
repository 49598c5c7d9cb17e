// Stand-in for the app store's billing service, which isn't here. It sells nothing: a product is
// owned only after a test's own call to setOwnedForTest, and a purchase through it ends unpaid.
package appstore

import android.app.Activity

object AppStore {
    private val owned = mutableSetOf<String>()

    fun owns(product: String): Boolean = product in owned

    /** Returns whether the product is paid for after the purchase; nobody pays here. */
    fun purchase(activity: Activity, product: String): Boolean = owns(product)

    fun setOwnedForTest(product: String, value: Boolean) { if (value) owned += product else owned -= product }
}

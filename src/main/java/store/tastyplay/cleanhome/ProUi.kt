/*
 * Keeps one ProController per live activity and gates PRO features. guard runs the action when
 * ProPurchase reports active. Otherwise it shows a toast naming the scope and opens that
 * activity's controller.
 */
package store.tastyplay.cleanhome

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.ConcurrentHashMap

object ProUi {
    internal val controllers = ConcurrentHashMap<ComponentActivity, ProController>()
    var revision by mutableIntStateOf(0)
    /**
     * A second install for the same activity keeps the existing controller.
     */
    fun install(activity: ComponentActivity) { if (!controllers.containsKey(activity)) controllers[activity] = ProController(activity) }
    fun release(activity: ComponentActivity) { controllers.remove(activity) }
    /**
     * Does nothing for an activity that was never installed or has already been released.
     */
    fun show(activity: ComponentActivity) { controllers[activity]?.show() }
    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        if (ProPurchase(activity).active()) action() else {
            Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
            show(activity)
        }
    }
}

/*
 * Sets up a full-screen window, registers this activity with ProUi, loads stored state once and
 * shows CleanScreen inside ProShell under a light Material theme. onDestroy releases the
 * registration, so install and release stay paired.
 */
package store.tastyplay.cleanhome

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Canvas.toArgb()
        // Light status-bar icons are requested both through this legacy flag and through the
        // compat insets controller below.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val bars = WindowCompat.getInsetsController(window, window.decorView)
        bars.isAppearanceLightStatusBars = true
        // Bars stay hidden, but a swipe shows them briefly before they hide again.
        bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        bars.hide(WindowInsetsCompat.Type.systemBars())
        ProUi.install(this)
        // State is read once, before setContent, and handed to CleanScreen. Composition does not
        // reload it.
        val state = CleanStorage.read(this)
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = Forest, onPrimary = Color.White, background = Canvas, surface = Color.White)) { ProShell { CleanScreen(state) } }
        }
    }

    override fun onDestroy() {
        ProUi.release(this)
        super.onDestroy()
    }
}

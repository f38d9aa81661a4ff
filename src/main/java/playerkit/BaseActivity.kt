/*
 * Subclasses inherit a window flag that keeps the display from sleeping while their window is
 * visible. A subclass that overrides onCreate must call super to keep it.
 */
package playerkit

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the player's activity: the screen stays on while it is shown.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

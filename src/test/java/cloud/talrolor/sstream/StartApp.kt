package cloud.talrolor.sstream

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import stubs.servers.StandInServers

/**
 * The start command (README): starts the stand-in servers, then the app the way Android starts it
 * (the real App and the launcher MainActivity), lets its start-up work settle, prints the texts on
 * screen and writes a picture of the window to target/start.png. It clicks nothing and asserts
 * nothing; the test run leaves it out (Maven profile "start").
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StandInServers.start()
        // as on a device, the app runs in its default process (WorkManager runs work only there)
        val app = ApplicationProvider.getApplicationContext<App>()
        // Set on both the ApplicationInfo and Robolectric's shadow, since each is read as its own
        // source of the process name.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty rounds of idling with 100 ms sleeps give background threads about two seconds to
        // post their results back; idling alone would not wait for work running off the main
        // thread.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        println("== Screen")
        printTexts(activity.window.decorView)
        // Only dialogs still showing count, because accepted or dismissed ones stay in
        // Robolectric's list.
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { dialog ->
            println("== Dialog")
            printTexts(dialog.window!!.decorView)
        }
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so w960dp-h540dp at mdpi gives 960 by
        // 540 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { dialog ->
            val view = dialog.window!!.decorView
            val canvas = Canvas(bitmap)
            // Centres each dialog: a 600-pixel-wide dialog in the 960-pixel window is shifted
            // right by (960 − 600) / 2 = 180 pixels.
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
        }
        // The relative path resolves against the working directory, where target must already
        // exist; PNG is lossless, so the quality value is ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Picture: target/start.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}

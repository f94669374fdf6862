/*
 * Launches the app from its launcher activity on a 360×640 dp xhdpi screen, checks that it lands
 * on MainActivity, and draws the whole window into a PNG file so the start screen can be looked at
 * after the run.
 */
package pl.evtario.pizzahut

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pl.evtario.pizzahut.ui.MainActivity
import java.io.File

/**
 * Native graphics makes Robolectric draw real pixels, so the saved image shows the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : AppTestBase() {

    /** The start command (README): the screen reached from the launcher, drawn to target/start/screen.png. */
    @Test
    fun startsFromTheLauncher() {
        val activity = launch()
        assertTrue(activity is MainActivity)
        val root: View = activity.window.decorView
        // 720×1280 px is the 360×640 dp screen at xhdpi's 2× density, so the drawing matches the
        // configured qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        // Layout must follow measure before drawing; a view that was never laid out draws nothing.
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start/screen.png").absoluteFile
        // Creates the target/start folder on the first run; the path is absolute, so a parent
        // always exists.
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen reached: $out")
    }
}

/*
 * Launches the app once with native graphics and waits until it leaves the start-init screen. It
 * then prints the current destination's label and every visible non-blank text, and saves a PNG of
 * the whole window. The device id comes from the devId system property, or a fixed one if that is
 * unset. Nothing is asserted.
 */
package mod.ons

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** README's start command: the app under Robolectric with the stand-in servers (not a test). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = AppHost.launch(System.getProperty("devId") ?: "start-device")
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // Waiting only until the app leaves start-init, rather than for one destination, lets the
        // dump show wherever the start led, such as the grid, sign-in or an error screen.
        AppHost.waitFor { navController.currentDestination?.id != R.id.VIEW000FragmentBaseStartInit }
        val root = activity.window.decorView
        println("Screen: ${navController.currentDestination?.label}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, so
     * the texts of its children are never printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

/*
 * Launches the app's entry activity under Robolectric, using native graphics on a fixed 411x731dp
 * xhdpi screen. It draws the activity's decor view into a bitmap, writes that as a PNG and prints
 * each visible text. The activity class comes from the package manager's launch intent. The main
 * looper is drained so posted work runs before drawing. texts walks the view tree depth-first.
 */
package com.evvirio.aungmyin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app for a person to look at: the manifest's MAIN/LAUNCHER activity under Robolectric,
 * against the backend stand-in named by -Daungmyin.baseUrl (else one started in this process).
 * Saves what its window shows to target/screenshots/<Activity>.png and prints the texts shown.
 *   mvn -q test -Dtest=LaunchScreenshot -Dsurefire.failIfNoSpecifiedTests=false [-Daungmyin.baseUrl=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class LaunchScreenshot {

    @Test
    fun launchAndScreenshot() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is laid out. createBitmap below needs a nonzero width and height.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.dir system property overrides the target/screenshots default, and mkdirs
        // creates the folder when it is absent.
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots"))
        dir.mkdirs()
        val png = File(dir, cls.simpleName + ".png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[LaunchScreenshot] ${cls.simpleName} ${root.width}x${root.height} -> ${png.absolutePath}")
        texts(root).forEach { println("[LaunchScreenshot] text: $it") }
        // A PNG of 1000 bytes or less is taken as a blank or failed capture.
        assertTrue(png.length() > 1000)
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

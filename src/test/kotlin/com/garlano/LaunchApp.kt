/*
 * Launches the manifest's launcher activity under Robolectric, then for four seconds of wall-clock
 * time advances the main looper in 100 ms steps. Whenever the current activity has started
 * another, the test builds and sets up that one in its place, so the screen it ends on is the one
 * reached after any redirects. It then prints that screen's visible view tree through the
 * recursive dump, draws its decor view into a bitmap and writes it out as a PNG.
 */
package com.garlano

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would: the backend stand-in (through AppTestRunner), then the
 * manifest's launcher activity, following the screens it opens. Prints the screen that is
 * showing with its view tree and saves it as target/screenshots/launch.png.
 *   mvn -q test -Dtest=LaunchApp
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage answers null when the manifest declares no launcher activity,
        // and the !! then fails the test at once.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        println("launched ${activity.javaClass.name} with server ${System.getProperty("garlano.baseUrl")}")
        val end = System.currentTimeMillis() + 4000
        // The deadline is wall-clock time, so redirects are followed until four seconds pass, not
        // for a fixed number of screens; each pass moves the looper clock on by 100 ms.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // nextStartedActivity takes the intent off the queue, so each started screen is
            // followed once; continue keeps idling the same activity until it starts another.
            val next = shadowOf(activity).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
            println("opened ${activity.javaClass.name}")
        }
        println("screen: ${activity.javaClass.simpleName}")
        dump(activity.window.decorView, 1)
        val root = activity.window.decorView
        // The size comes from the layout done by setup(), under the pinned w411dp-h891dp-xhdpi
        // screen; NATIVE graphics mode is what lets draw() paint real pixels.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/launch.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${root.width}x${root.height} -> ${out.absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        // A hidden or gone view returns before its children are visited, so its whole subtree is
        // left out of the dump.
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resource names; runCatching turns that
        // into a view printed without an id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

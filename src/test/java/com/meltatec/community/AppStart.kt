package com.meltatec.community

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltatec.community.backend.Backend
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): starts the backend stand-in, then the app as a phone does. It asks
 * the package manager for the manifest's MAIN/LAUNCHER activity, starts it, runs the main looper,
 * follows the screens it opens, then prints the class of the screen on top with its visible texts and saves a picture of the
 * window to target/start-screen.png. `-Dstart.data=<uri>` starts with a VIEW intent for that deep link instead.
 */
class AppStart {
    @Test
    fun start() {
        // Robolectric can't even create the app without its Application class: say so plainly
        val application = Regex("""<application[^>]*android:name="([^"]+)"""")
            .find(File("src/main/AndroidManifest.xml").readText())!!.groupValues[1]
        val name = if (application.startsWith(".")) "com.meltatec.community$application" else application
        try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            fail("START: the application class $name is not in the build yet (README: files out of the build)")
        }
        val result = JUnitCore.runClasses(Phone::class.java)
        result.failures.firstOrNull()?.let { throw it.exception }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Phone {
    @Test
    fun start() {
        // the app's server: the stand-in on this machine, at the port of the app's base-URL setting
        Backend.start(Backend.PORT)
        val app = RuntimeEnvironment.getApplication()
        // a deep link comes as the system delivers it: a VIEW intent to the screen whose filter takes the
        // link; otherwise the launcher's MAIN intent
        val data = System.getProperty("start.data")?.takeIf { it.isNotEmpty() }
        val launch = if (data == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(data)).addCategory(Intent.CATEGORY_BROWSABLE)
        launch.setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()?.activityInfo
            ?: return fail("the manifest names no activity for $launch")
        var intent: Intent? = launch.setClassName(app, info.name)
        var top: Activity? = null
        var screens = 0
        while (intent != null && screens++ < 10) {
            val cls = try {
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            } catch (e: ClassNotFoundException) {
                return fail("START: the screen ${intent.component!!.className} is not in the build yet (README: files out of the build)")
            }
            top = Robolectric.buildActivity(cls, intent).setup().get()
            idle()
            intent = shadowOf(app).nextStartedActivity
        }
        val activity = top!!
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("START: screen on top: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("START: text: $it") }
        dialog?.let { d -> texts(d.window!!.decorView).forEach { println("START: dialog text: $it") } }
        val file = File("target/start-screen.png")
        file.parentFile.mkdirs()
        file.outputStream().use { picture(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START: picture: ${file.absolutePath}")
    }

    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun picture(activity: Activity, dialog: Dialog?): Bitmap {
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        draw(activity.window.decorView, canvas, 480, 800)
        dialog?.window?.decorView?.let {
            canvas.drawColor(0x66000000)
            it.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.AT_MOST))
            canvas.save()
            canvas.translate((480 - it.measuredWidth) / 2f, (800 - it.measuredHeight) / 2f)
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
            it.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    private fun draw(view: View, canvas: Canvas, w: Int, h: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
        view.draw(canvas)
    }
}

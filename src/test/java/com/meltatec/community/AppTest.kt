package com.meltatec.community

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.meltatec.community.backend.Backend
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.ActivityStack
import unnamed.SpUtils

/**
 * Base of the job tests: the app under Robolectric at a phone's size, the backend stand-in running
 * on this machine (reset to its seed before each test), and the steps a user takes: open a screen,
 * type, press, wait for the answer, follow the screen that opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
abstract class AppTest {
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        Backend.start(Backend.PORT)
        Backend.reset()
    }

    @After
    fun closeScreens() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        ActivityStack.getInstance().stack.clear()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(app, cls))
        controllers += controller
        return controller.setup().get().also { idle() }
    }

    /** Opens the screen that the app asked for last, as the system would. */
    fun follow(): Activity {
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull("no screen was started", intent)
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun nextScreen(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (server answers arrive on other threads). */
    fun waitFor(what: String = "the answer", timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun type(view: View, text: String) {
        (view as EditText).setText(text)
        idle()
    }

    /** A tap: on a disabled view it does nothing, so pressing one fails the test. */
    fun press(view: View) {
        assertTrue("$view is disabled", view.isEnabled)
        view.performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun pref(key: String): String = SpUtils.getString(key)
}

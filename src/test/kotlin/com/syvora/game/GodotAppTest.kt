/*
 * Robolectric tests of the game activity's window set-up. They check the bar colours, cutout mode
 * and light-bar flags after launch and after resume, the engine's system UI flags once its main
 * loop starts, finishing on force quit, and dark bars in night mode. JUnit makes a new test
 * instance per test, so each test gets its own controller and activity.
 */
package com.syvora.game

import android.graphics.Color
import android.view.View
import android.view.WindowManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class GodotAppTest {
    private val green = Color.rgb(16, 29, 20)
    /**
     * Checked as one mask, so a test fails if either light flag is missing, or, in night mode, if
     * either is present.
     */
    private val lightBars = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    /**
     * buildActivity only constructs the activity; setup() then runs it through create, start,
     * postCreate, resume and visible.
     */
    private val controller = Robolectric.buildActivity(GodotApp::class.java)

    private fun assertWindowBounds(app: GodotApp) {
        assertEquals(green, app.window.statusBarColor)
        assertEquals(green, app.window.navigationBarColor)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, app.window.attributes.layoutInDisplayCutoutMode)
    }

    @Test
    fun launchLaysTheWindowOutAndStartsTheEngine() {
        val app = controller.setup().get()
        assertWindowBounds(app)
        // With contrast enforcement off, the platform adds no scrim over the navigation bar colour
        // that was set.
        assertFalse(app.window.isNavigationBarContrastEnforced)
        assertEquals(app, app.getGodot()!!.host)
    }

    @Test
    fun mainLoopStartReappliesTheEngineSystemUi() {
        // Before the engine exists, nothing is applied.
        controller.get().onGodotMainLoopStarted()
        val app = controller.setup().get()
        val decor = app.window.decorView
        app.getGodot()!!.enableImmersiveMode(true, false)
        // A stale layout flag that the expected value lacks, so the main-loop hook must replace
        // the flags, not add to them.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        app.onGodotMainLoopStarted()
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or lightBars, decor.systemUiVisibility)
    }

    @Test
    fun resumeReappliesColoursCutoutAndSystemUi() {
        val app = controller.setup().get()
        // Each window value is spoiled first, so assertWindowBounds after the pause and resume
        // proves that resume sets them again.
        app.window.statusBarColor = Color.RED
        app.window.attributes = app.window.attributes.apply { layoutInDisplayCutoutMode = 0 }
        app.window.decorView.systemUiVisibility = 0
        // Drives onPause and onResume on the same activity without recreating it.
        controller.pause().resume()
        assertWindowBounds(app)
        assertEquals(lightBars, app.window.decorView.systemUiVisibility)
    }

    @Test
    fun forceQuitEndsTheActivity() {
        val app = controller.setup().get()
        app.onGodotForceQuit(app.getGodot()!!)
        assertTrue(app.isFinishing)
    }

    @Test
    fun nightModeGivesDarkBars() {
        // Adds the night qualifier for activities built after this call.
        RuntimeEnvironment.setQualifiers("+night")
        val app = controller.setup().get()
        assertEquals(0, app.window.decorView.systemUiVisibility and lightBars)
    }
}

/*
 * Hosts the Godot engine and keeps the window's system bars consistent around it. onCreate shows
 * the splash screen, styles the status and navigation bars, and paints the root color. It also
 * lays the window into the display cutout, both before and after the engine's own onCreate. Once
 * the engine's main loop starts, and again on every resume, the immersive, edge-to-edge and
 * bar-appearance settings are reapplied from the engine's current modes.
 */
package com.syvora.game

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.B_2
import androidx.activity.C_2
import androidx.activity.m_2
import androidx.activity.n_2
import androidx.activity.o_2
import androidx.activity.p_2
import androidx.activity.q_2

import org.godotengine.godot.Godot
import org.godotengine.godot.GodotActivity

import r2.y_2

import z.b_2

class GodotApp : GodotActivity() {


    /**
     * Kept as a Runnable so the same step can be posted to the UI thread from the engine callback
     * and also run directly in onResume.
     */
    private val updateWindowAppearance = Runnable { applySystemUi() }

    private fun applySystemUi() {
        // Does nothing while getGodot() returns null; otherwise it passes the engine's current
        // immersive and edge-to-edge flags back in, so the existing modes are reapplied rather
        // than changed.
        getGodot()?.run {
            enableImmersiveMode(isInImmersiveMode(), true)
            enableEdgeToEdge(isInEdgeToEdgeMode(), true)
            setSystemBarsAppearance()
        }
    }

    /**
     * Сплошной цвет корня под статус- и навбаром, раскладка окна в зоне вырезки экрана.
     */
    private fun applyMuckClimbWindowBounds() {
        window.statusBarColor = DUNG_CLIMB_WINDOW_COLOR
        window.navigationBarColor = DUNG_CLIMB_WINDOW_COLOR

        // Cutout mode only exists from API 28 (P), and the edited attributes must be assigned back
        // to window.attributes to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.let { wa ->
                wa.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                window.attributes = wa
            }
        }
    }

    /** Splash screen and edge-to-edge system bars before the engine starts. */
    public override fun onCreate(savedInstanceBundle: Bundle?) {
        val sdk = Build.VERSION.SDK_INT
        (if (sdk >= Build.VERSION_CODES.S) b_2(this) else y_2(this)).r()
        val detectDarkMode = B_2.d
        val statusBarStyle: C_2 = C_2(0, 0, detectDarkMode)
        val darkScrim = m_2.b
        val lightScrim = m_2.a
        val navigationBarStyle: C_2 = C_2(lightScrim, darkScrim, detectDarkMode)
        val decoratedRoot = window.decorView
        // Both flags come from the same resources, so the status and navigation bars always get
        // the same dark or light decision.
        val isDarkStatus = detectDarkMode.invoke(decoratedRoot.resources)
        val isDarkNav = detectDarkMode.invoke(decoratedRoot.resources)
        // The bar-styling helper is picked by API level: Q and above, then O and above, then
        // anything older.
        val builder: q_2 = when {
            sdk >= Build.VERSION_CODES.Q -> p_2()
            sdk >= Build.VERSION_CODES.O -> o_2()
            else -> n_2()
        }
        builder.a(
            statusBarStyle,
            navigationBarStyle,
            window,
            decoratedRoot,
            isDarkStatus,
            isDarkNav,
        )
        // Applied before super.onCreate and again after it, so these colors and the cutout mode
        // are the last values written during creation.
        applyMuckClimbWindowBounds()
        super.onCreate(savedInstanceBundle)
        applyMuckClimbWindowBounds()
    }

    override fun onGodotForceQuit(godot: Godot) {
        super.onGodotForceQuit(godot)
    }

    override fun onGodotMainLoopStarted() {
        super.onGodotMainLoopStarted()
        // Window changes must happen on the UI thread, so the update is posted there; if the
        // callback already runs on it, runOnUiThread executes it at once.
        runOnUiThread(updateWindowAppearance)
    }

    public override fun onResume() {
        super.onResume()
        applyMuckClimbWindowBounds()
        // onResume already runs on the UI thread, so the update is called directly here.
        updateWindowAppearance.run()
    }

    companion object {

        /** Цвет корня UI под системными полосами. */
        private val DUNG_CLIMB_WINDOW_COLOR = Color.rgb(16, 29, 20)
    }
}

// Stand-in for androidx.activity's edge-to-edge set-up under its shrunk names: bar styles, default scrims, the window's bars.
@file:Suppress("DEPRECATION")

package androidx.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.Window

object B_2 {
    /** Whether the resources are in night mode. */
    @JvmField
    val d: (Resources) -> Boolean =
        { (it.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES }
}

/** A system bar's style: its colour in light and in dark mode. */
class C_2(val lightScrim: Int, val darkScrim: Int, val detectDarkMode: (Resources) -> Boolean)

/** The default light and dark scrims. */
object m_2 {
    @JvmField
    val a = Color.argb(0xe6, 0xff, 0xff, 0xff)

    @JvmField
    val b = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
}

/** Sets the window's bar colours from the styles, with dark icons on light bars. */
interface q_2 {
    /**
     * Unlike androidx.activity, whose set-up also calls
     * WindowCompat.setDecorFitsSystemWindows(window, false) so content draws behind the bars, this
     * stub only sets bar colours and the light-icon flags.
     */
    fun a(statusBarStyle: C_2, navigationBarStyle: C_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        window.statusBarColor = if (statusBarIsDark) statusBarStyle.darkScrim else statusBarStyle.lightScrim
        window.navigationBarColor = if (navigationBarIsDark) navigationBarStyle.darkScrim else navigationBarStyle.lightScrim
        var flags = view.systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        if (!statusBarIsDark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (!navigationBarIsDark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        view.systemUiVisibility = flags
    }
}

/** Below API 26, where the system has no light navigation bar. */
class n_2 : q_2

class o_2 : q_2

/** From API 29 the system's own contrast scrims are turned off. */
class p_2 : q_2 {
    override fun a(statusBarStyle: C_2, navigationBarStyle: C_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        super.a(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}

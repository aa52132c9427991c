// Stand-in for the Godot engine: keeps the engine's window modes and applies them to the host's window; no rendering.
@file:Suppress("DEPRECATION")

package org.godotengine.godot

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.activity.B_2

interface GodotHost {
    fun onGodotForceQuit(godot: Godot)

    fun onGodotMainLoopStarted()
}

/** The activity that hosts the engine: creates it and tells when its main loop runs. */
open class GodotActivity : Activity(), GodotHost {
    private var godot: Godot? = null

    fun getGodot(): Godot? = godot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        godot = Godot().also { Godot.f(it, this) }
        // In the real GodotActivity the engine reports its main loop start later, on its render
        // thread; this stub calls onGodotMainLoopStarted at once in onCreate.
        onGodotMainLoopStarted()
    }

    override fun onGodotForceQuit(godot: Godot) {
        finish()
    }

    override fun onGodotMainLoopStarted() {}
}

class Godot {
    var host: GodotHost? = null
        private set

    /** The strings handed to the engine, in order. */
    val messages = ArrayList<String>()
    private var immersive = false
    private var edgeToEdge = false

    fun enableImmersiveMode(enabled: Boolean, override: Boolean) {
        immersive = enabled
        setFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN, enabled)
    }

    fun isInImmersiveMode() = immersive

    fun enableEdgeToEdge(enabled: Boolean, override: Boolean) {
        edgeToEdge = enabled
        setFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, enabled)
    }

    fun isInEdgeToEdgeMode() = edgeToEdge

    /** Dark bar icons in light mode, light ones in night mode. */
    fun setSystemBarsAppearance() {
        setFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, !B_2.d(decorView().resources))
    }

    private fun decorView() = (host as Activity).window.decorView

    private fun setFlags(flags: Int, on: Boolean) {
        val view = decorView()
        view.systemUiVisibility = if (on) view.systemUiVisibility or flags else view.systemUiVisibility and flags.inv()
    }

    companion object {
        /** The last permission results the engine was given. */
        @JvmStatic
        var permissionResults = emptyMap<String, Int>()
            private set

        @JvmStatic
        fun f(godot: Godot, host: GodotHost) {
            godot.host = host
        }

        @JvmStatic
        fun A(permissions: Array<String>, grantResults: IntArray) {
            permissionResults = permissions.zip(grantResults.toList()).toMap()
        }

        @JvmStatic
        fun y(godot: Godot, message: String) {
            godot.messages.add(message)
        }
    }
}

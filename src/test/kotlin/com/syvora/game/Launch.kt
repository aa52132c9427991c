/*
 * Starts the app from the launcher intent its manifest declares and drives the activity through
 * create, start and resume. It prints the window and engine state instead of asserting it, so the
 * test passes whatever values it shows.
 */
package com.syvora.game

import android.app.Activity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: launches the app as the home screen would and prints what a person would see. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // !! fails the test when the manifest declares no launcher activity for the package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // The cast fails if the launcher activity is not a GodotApp.
        val activity = Robolectric.buildActivity(activityClass, intent).create().start().resume().get() as GodotApp
        val window = activity.window
        val godot = activity.getGodot()
        println("Launched ${activity.javaClass.name} of ${app.packageName}")
        // %08X prints the 32-bit colour as eight hex digits, alpha first.
        println("  status bar colour:     #%08X".format(window.statusBarColor))
        println("  navigation bar colour: #%08X".format(window.navigationBarColor))
        println("  cutout mode:           ${window.attributes.layoutInDisplayCutoutMode} (3 = always)")
        println("  engine main loop:      ${if (godot != null) "started" else "not started"}")
        println("  immersive mode:        ${godot?.isInImmersiveMode()}")
        println("  edge-to-edge mode:     ${godot?.isInEdgeToEdgeMode()}")
    }
}

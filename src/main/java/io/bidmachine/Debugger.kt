/*
 * Ties the log switch to the app's debuggable flag, so a build without that flag leaves Logger
 * silent.
 */
package io.bidmachine

import android.content.Context
import android.content.pm.ApplicationInfo

import common.Logger

object Debugger {

    /** Turns the SDK's log on for a debuggable app. */
    @JvmStatic
    fun setup(context: Context) {
        Logger.configure(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
}

/*
 * installer stays null until initialize gets a context. It also stays null afterwards when the
 * platform names no installer for the app's package.
 */
package io.bidmachine

import android.content.Context

/** The package that installed the app, read once the SDK has a context. */
class InstallInfoProvider {
    @Volatile
    var installer: String? = null

    @Suppress("DEPRECATION")
    fun initialize(context: Context) {
        installer = context.packageManager.getInstallerPackageName(context.packageName)
    }
}

/*
 * registerCoreNetworks adds the core name to registered. initializeNetworksAsync later copies all
 * registered names into initialized, inside a task handed to the SDK executor, and then runs the
 * optional listener in that same task. Sets ignore repeated names.
 */
package io.bidmachine

import android.content.Context

import java.util.concurrent.CopyOnWriteArraySet

/** The ad networks the SDK bids with: its own core network, initialized on the SDK executor. */
object NetworkRegistry {
    val registered = CopyOnWriteArraySet<String>()
    val initialized = CopyOnWriteArraySet<String>()

    @JvmStatic
    fun registerCoreNetworks() {
        registered.add("bidmachine")
    }

    @JvmStatic
    fun initializeNetworksAsync(context: Context, listener: Runnable?) {
        SdkExecutor.get().a.execute {
            initialized.addAll(registered)
            listener?.run()
        }
    }
}

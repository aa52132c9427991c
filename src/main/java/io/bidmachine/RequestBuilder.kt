/*
 * RequestBuilderInitTask gives the builder a user agent, preferring the string stored under "ua"
 * in the SDK's preferences. Only on a miss does it ask WebSettings and store the answer, so later
 * runs reuse that string unchanged. SdkExecutor keeps a single instance, which every get()
 * returns.
 */
package io.bidmachine

import android.content.Context
import android.webkit.WebSettings

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import prefs.PreferenceUtils
import storage.SdkPreferences

class RequestBuilder {
    /** Set once the builder's preparation has been submitted. */
    @JvmField
    val preparationSubmitted = AtomicBoolean(false)

    @Volatile
    var userAgent: String? = null
}

/** Prepares [builder]: the user agent, read from the SDK's preferences or found and stored there. */
class RequestBuilderInitTask(private val builder: RequestBuilder, private val context: Context, val kind: Int) : Runnable {
    override fun run() {
        val preferences = SdkPreferences.get(context)
        builder.userAgent = PreferenceUtils.getString(preferences, "ua", null)
            ?: WebSettings.getDefaultUserAgent(context).also { PreferenceUtils.putString(preferences, "ua", it) }
    }
}

/** The SDK's background executor. */
object SdkExecutor {
    /**
     * The wrapped executor runs one task at a time on a daemon thread named BidMachine, and that
     * thread does not keep the JVM alive by itself.
     */
    private val executor = G4.a_2(Executors.newSingleThreadExecutor { Thread(it, "BidMachine").apply { isDaemon = true } })

    @JvmStatic
    fun get(): G4.a_2 = executor
}

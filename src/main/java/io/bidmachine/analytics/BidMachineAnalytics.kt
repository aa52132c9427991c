/*
 * Keeps the application context and, for each session id, the analytics config last given for it;
 * configuring the same id again replaces the earlier entry.
 */
package io.bidmachine.analytics

import android.content.Context

import com.explorestack.protobuf.Struct

import java.util.concurrent.ConcurrentHashMap

class MonitorConfig(val name: String)

class ReaderConfig(val name: String)

class AnalyticsConfig(
    val sessionId: String,
    val monitors: List<MonitorConfig>,
    val readers: List<ReaderConfig>,
    val bpk: String,
    val privateInfo: Struct,
)

/** The SDK's analytics: the monitors and readers configured for each session id. */
object BidMachineAnalytics {
    @Volatile
    var context: Context? = null
        private set
    val configs = ConcurrentHashMap<String, AnalyticsConfig>()

    @JvmStatic
    fun initialize(context: Context) {
        // Stores the application context instead of the given one, so an activity passed in is not
        // kept alive here.
        this.context = context.applicationContext
    }

    @JvmStatic
    fun configure(context: Context, config: AnalyticsConfig) {
        configs[config.sessionId] = config
    }
}

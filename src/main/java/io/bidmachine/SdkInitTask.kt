/*
 * Finishes SDK initialization on a context after SdkCore.applyInitResponse has applied the
 * in-memory settings. The task configures analytics from the response, then the asset cache, then
 * reconciles the BMIFV session TTL with its stored counters, and finally persists the restriction
 * mode that SdkCore.loadSession reads back. Errors in the analytics step are swallowed so the
 * later steps still run.
 */
package io.bidmachine

import android.content.Context

import com.explorestack.protobuf.Struct

import io.bidmachine.analytics.AnalyticsConfig
import io.bidmachine.analytics.BidMachineAnalytics
import io.bidmachine.analytics.MonitorConfig
import io.bidmachine.analytics.ReaderConfig
import io.bidmachine.protobuf.InitResponse
import io.bidmachine.protobuf.sdk.Configuration
import io.bidmachine.protobuf.sdk.Monitor
import io.bidmachine.protobuf.sdk.Reader

import kotlin.math.max

import prefs.PreferenceUtils
import storage.SdkPreferences

class SdkInitTask(
    val sdk: SdkCore,
    val sessionId: String,
    val initResponse: InitResponse,
    val initResponseSessionId: String,
    val restrictionMode: Int,
) : Executable<Context> {

    override fun execute(context: Context) {
        try {
            if (initResponse.hasSdkAnalyticConfigV2()) {
                val analyticsConfigV2: Configuration = initResponse.sdkAnalyticConfigV2
                val monitorConfigs: List<MonitorConfig> = analyticsConfigV2.monitorsList.map { configuration: Monitor.Configuration ->
                    SdkUtils.toMonitorConfig(configuration)
                }
                val readerConfigs: List<ReaderConfig> = analyticsConfigV2.readersList.map { configuration: Reader.Configuration ->
                    SdkUtils.toReaderConfig(configuration)
                }
                val privateInfo: Struct = initResponse.extras.private
                val bpk = analyticsConfigV2.bpk.value
                BidMachineAnalytics.configure(
                    context,
                    AnalyticsConfig(initResponseSessionId, monitorConfigs, readerConfigs, bpk, privateInfo)
                )
                // Analytics is configured for the session id the response belongs to and, when the
                // current session differs, for the current one as well.
                if (sessionId != initResponseSessionId) {
                    BidMachineAnalytics.configure(
                        context,
                        AnalyticsConfig(sessionId, monitorConfigs, readerConfigs, bpk, privateInfo)
                    )
                }
            }
        } catch (_: Throwable) {
        }

        sdk.assetCacheInitializer.configure(context, initResponse)

        val ttl = initResponse.bmifvTtlSessions
        val bmifvState = sdk.bmifvState
        val oldTtl = bmifvState.ttlSessions
        // Negative TTLs count as 0. Nothing is written when the TTL is unchanged.
        val newTtl = max(ttl, 0)
        if (newTtl != oldTtl) {
            bmifvState.ttlSessions = newTtl
            // Old 0 and new 3 set the remaining count to 3. Old 5 and new 3 reduce it by 2. Old 3
            // and new 5 raise it by 2. A new TTL of 0 zeroes it.
            if (newTtl > 0) {
                if (oldTtl == 0) {
                    BidMachineSharedPreferenceKt.setBMIFVTtlSessionCountRemaining(context, newTtl)
                } else if (newTtl < oldTtl) {
                    BidMachineSharedPreferenceKt.decreaseBMIFVTtlSessionCountRemaining(context, oldTtl - newTtl)
                    // Generate new BMIFV if counter hit 0 with the new TTL
                    if (BidMachineSharedPreferenceKt.getBMIFVTtlSessionCountRemaining(context) <= 0) {
                        bmifvState.currentValue = BidMachineSharedPreferenceKt.generateBMIFV(context, newTtl)
                    }
                } else {
                    BidMachineSharedPreferenceKt.increaseBMIFVTtlSessionCountRemaining(context, newTtl - oldTtl)
                }
            } else {
                BidMachineSharedPreferenceKt.setBMIFVTtlSessionCountRemaining(context, 0)
            }
            // Records the TTL in effect, so stored state matches bmifvState.ttlSessions.
            BidMachineSharedPreferenceKt.setLastBMIFVTtlSessionCount(context, newTtl)
        }

        // Persist the restriction mode; mode 1 also clears the stored user agent
        // Mode 0 removes the key, so loadSession reads its -1 default and falls back to mode 0.
        if (restrictionMode == 0) {
            PreferenceUtils.remove(SdkPreferences.get(context), "restriction_mode")
        } else {
            // Stored through the same c function that SdkCore.loadSession compares against, so the
            // two must stay in step.
            PreferenceUtils.putInt(
                SdkPreferences.get(context),
                "restriction_mode",
                androidx.fragment.app.B0_2.c(restrictionMode)
            )
        }
        if (restrictionMode == 1) {
            PreferenceUtils.putString(SdkPreferences.get(context), "ua", null)
        }
    }
}

/*
 * Process-wide lookup state, kept in objects with volatile fields and concurrent maps so any
 * thread may set and read it. The enums translate between remote names and local types. SdkUtils
 * builds analytics configs from protobuf ones by copying only the name.
 */
package io.bidmachine

import android.content.Context

import io.bidmachine.analytics.MonitorConfig
import io.bidmachine.analytics.ReaderConfig
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.InitResponse
import io.bidmachine.protobuf.TokenConfiguration
import io.bidmachine.protobuf.sdk.Monitor
import io.bidmachine.protobuf.sdk.Reader

import java.io.File
import java.util.concurrent.ConcurrentHashMap

enum class TrackEventType { Impression, Click, Show, Close, Error }

enum class AdFormat {
    Banner, Interstitial, Rewarded;

    companion object {
        @JvmStatic
        fun byRemoteName(name: String): AdFormat? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}

enum class AdsType {
    Interstitial, Rewarded;

    /**
     * Kotlin's lowercase() ignores the device locale, so Interstitial always gives "interstitial".
     */
    fun getName(): String = name.lowercase()
}

object UrlProvider {
    @Volatile
    var auctionUrl: String? = null

    @JvmStatic
    fun setAuctionUrlFromInit(url: String) {
        auctionUrl = url
    }
}

object TokenGenerationService {
    @JvmField
    val tokenConfigurations = ConcurrentHashMap<AdFormat, TokenConfiguration>()
}

object CacheControllerService {
    @JvmField
    val placementControls = ConcurrentHashMap<String, AdCachePlacementControl>()
}

object SdkUtils {
    @Volatile
    @JvmStatic
    var showWithoutInternet = false

    @JvmStatic
    fun toMonitorConfig(configuration: Monitor.Configuration) = MonitorConfig(configuration.name)

    @JvmStatic
    fun toReaderConfig(configuration: Reader.Configuration) = ReaderConfig(configuration.name)
}

/** Keeps the folder where ad assets are cached. */
class BidMachineAssetCacheInitializer {
    @Volatile
    var directory: File? = null

    fun configure(context: Context, response: InitResponse) {
        // directory is set whether or not mkdirs creates anything, as happens when the folder
        // already exists.
        directory = File(context.cacheDir, "bm_assets").apply { mkdirs() }
    }
}

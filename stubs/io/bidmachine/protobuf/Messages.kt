// Stand-ins for the ad SDK's protobuf messages: plain immutable values, absent fields at their defaults.
package io.bidmachine.protobuf

import com.explorestack.protobuf.Struct

import io.bidmachine.protobuf.sdk.Configuration
import io.bidmachine.protobuf.sdk.RestrictionMode

/**
 * Unlike a generated protobuf message, which compares by field values, this plain class compares
 * by identity.
 */
class InitResponse(
    val endpoint: String = "",
    val eventList: List<Event> = emptyList(),
    val eventConfiguration: AdExtension.EventConfiguration = AdExtension.EventConfiguration.getDefaultInstance(),
    val sessionResetAfter: Int = 0,
    val adRequestTmax: Int = 0,
    val adNetworksLoadingTimeout: Int = 0,
    val showWithoutInternet: Boolean = false,
    val tokenConfigurationsList: List<TokenConfiguration> = emptyList(),
    val adCachePlacementControlMap: Map<String, AdCachePlacementControl> = emptyMap(),
    val extras: Extras = Extras(),
    val restrictionMode: RestrictionMode = RestrictionMode.RESTRICTION_MODE_UNSPECIFIED,
    private val analyticConfig: Configuration? = null,
    val bmifvTtlSessions: Int = 0,
) {
    val sdkAnalyticConfigV2 get() = analyticConfig ?: Configuration()

    fun hasSdkAnalyticConfigV2() = analyticConfig != null

    class Event(val type: String, val value: Int)

    class Extras(val internal: Struct = Struct(), val private: Struct = Struct())
}

object AdExtension {
    class EventConfiguration {
        companion object {
            private val DEFAULT = EventConfiguration()

            @JvmStatic
            fun getDefaultInstance() = DEFAULT
        }
    }
}

class TokenConfiguration(val type: String)

class AdCachePlacementControl(val maxCacheSize: Int)

class InitRequest {
    /**
     * This builder only keeps the values set and has no build(), unlike a generated protobuf
     * builder.
     */
    class Builder {
        @JvmField
        var model: String? = null

        @JvmField
        var hwv: String? = null

        fun setModel(value: String) = apply { model = value }

        fun setHwv(value: String) = apply { hwv = value }
    }
}

class RequestExtension {
    class Builder {
        var bmIfv: String? = null
        var bootTime = 0L
    }
}

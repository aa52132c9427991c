/*
 * Holds the SDK's process-wide state in one lazily created singleton and turns stored consent data
 * plus publisher settings into a privacy session. initializeSdk runs once per process to hook
 * activity lifecycle callbacks and start analytics. applyInitResponse copies server settings into
 * shared objects (auction URL, event map, token and cache configs, timeouts) and hands the rest to
 * SdkInitTask, which persists the restriction mode. loadSession reads that stored mode back and
 * passes it to buildSession. buildSession reads IAB keys from the privacy storage, evaluates every
 * privacy rule and merges the resulting decisions. notifyInitFinished flips the init flags and
 * fires the waiting callbacks.
 */
package io.bidmachine

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock

import com.explorestack.protobuf.Struct
import com.explorestack.protobuf.Value

import io.bidmachine.analytics.BidMachineAnalytics
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.InitResponse
import io.bidmachine.protobuf.TokenConfiguration
import io.bidmachine.protobuf.sdk.RestrictionMode

import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

import cache.AdCache
import common.Logger
import common.TaskUtils
import events.EventConfigProvider
import holder.ValueHolder
import messages.MessageSupplier
import mraid.MraidAdWrapper
import prefs.PreferenceUtils
import privacy.BmifvState
import privacy.Decision
import privacy.IabConsentParams
import privacy.PrivacyManager
import privacy.PrivacySession
import privacy.PublisherPrivacySettings
import privacy.RestrictionLevel
import privacy.RestrictionsReason
import privacy.SessionInfo
import storage.SdkPreferences
import utils.MapUtils

class SdkCore {

    companion object {
        /**
         * Volatile so that a thread reading a non-null reference outside the lock in getInstance
         * sees a fully constructed object.
         */
        @Volatile
        @JvmField
        var instance: SdkCore? = null

        /**
         * Process-wide guard for initializeSdk: once set, it stays set, so later calls return at
         * once even if the first attempt threw.
         */
        @JvmField
        val initStarted = AtomicBoolean(false)

        /**
         * Runs when the companion is first loaded, so logging is set up before any SdkCore is
         * created; the listener is assigned before configure is called.
         */
        init {
            Logger.listener = SdkLogListener(13)
            Logger.configure(Logger.config)
        }

        /**
         * Double-checked locking: the lock is taken only while no instance exists, and the second
         * null check inside it stops two racing threads from each creating one.
         */
        @JvmStatic
        fun getInstance(): SdkCore {
            var ref = instance
            if (ref == null) {
                synchronized(SdkCore::class.java) {
                    ref = instance
                    if (ref == null) {
                        ref = SdkCore()
                        instance = ref
                    }
                }
            }
            return ref!!
        }

        @JvmStatic
        fun initializeSdk(context: Context) {
            if (!initStarted.compareAndSet(false, true)) return
            try {
                // Registration has its own flag, so lifecycle callbacks are added at most once; a
                // non-Application context skips registration but the flag stays set.
                if (ActivityLifecycleTracker.registered.compareAndSet(false, true)) {
                    try {
                        val applicationContext = context.applicationContext
                        if (applicationContext is Application) {
                            applicationContext.registerActivityLifecycleCallbacks(LifecycleCallbacks())
                        }
                    } catch (e: Throwable) {
                        Logger.log(e)
                    }
                }
            } catch (_: Throwable) {
            }
            // Analytics startup runs outside the registration try, so a failure there does not
            // stop it, and its own errors are ignored.
            try {
                BidMachineAnalytics.initialize(context)
            } catch (_: Throwable) {
            }
        }
    }

    val eventTracker = EventTracker()
    var context: Context? = null
    var sdkKey: String? = null
    var publisher: Publisher? = null
    var isInitialized = false

    /**
     * Callbacks waiting for init to finish; null entries are allowed here and skipped in
     * notifyInitFinished.
     */
    val initCallbacks = CopyOnWriteArraySet<InitializationCallback?>()
    val initInProgress = AtomicBoolean(false)
    val initFinished = AtomicBoolean(false)
    val eventConfigHolder = ValueHolder(null)
    val eventConfigProvider = EventConfigProvider(eventConfigHolder)
    val privacyManager = PrivacyManager().also {
        it.publisherPrivacySettings = PublisherPrivacySettings(null, null, null, null, null, null, null, null)
    }
    /**
     * Starts with one floor of 0.01 under a random UUID key.
     */
    val priceFloorParams: PriceFloorParams = PriceFloorParams().addPriceFloor(UUID.randomUUID().toString(), 0.01)
    val appParams = AppParams(AppParamsSource())
    val deviceParams = DeviceParams(DeviceConnectionParams())
    val dataCache = DataCache()
    val cacheManager = CacheManager(1)
    /**
     * Emptied and refilled from the event list on every applyInitResponse.
     */
    val trackEventMap: MutableMap<TrackEventType, Int> = EnumMap(TrackEventType::class.java)
    val listeners = CopyOnWriteArrayList<SdkListener>()
    val requestBuilder = RequestBuilder()
    val bmifvState = BmifvState()
    val protobufAdapter = com.explorestack.protobuf.adcom.d_2(21)
    val assetCacheInitializer = BidMachineAssetCacheInitializer()
    val installInfoProvider = InstallInfoProvider()
    var targetingParams = TargetingParams()

    init {
        CustomParams()
    }

    /**
     * Both timeouts stay 0 until applyInitResponse copies them from the server.
     */
    var adRequestTmax = 0
    var adNetworksLoadingTimeout = 0
    var lastSessionStart: Long = 0L
    /**
     * 0 means the boot time has not been resolved yet; see getBootTime.
     */
    var cachedBootTime: Long = 0L
    var firstAppLaunchTime: Long = 0L
    val coreTask = SdkCoreTask(this, 7)

    /**
     * restrictionMode 0 is treated as mode 1. The function makes no writes to storage; it only
     * reads preferences and settings into a new PrivacySession.
     */
    fun buildSession(restrictionMode: Int): PrivacySession {
        val sessionId = SessionManager.get().sessionId
        val publisherPrivacySettings = privacyManager.publisherPrivacySettings
        val storage = privacyManager.storage
        val iab: IabConsentParams
        // With no storage, every IAB field is null, so the rules below fall back to the publisher
        // settings alone.
        if (storage == null) {
            Logger.printer.log("PrivacyManager", MessageSupplier(1))
            iab = IabConsentParams(null, null, null, null, null, null, null)
        } else {
            val preferences = storage.value as SharedPreferences
            val consentString = PreferenceUtils.getString(preferences, "IABConsent_ConsentString", null)
            // Only the exact string "1" counts as subject to GDPR; any other stored string becomes
            // false, and a missing key becomes null.
            val subjectToGdpr = PreferenceUtils.getString(preferences, "IABConsent_SubjectToGDPR", null)
                ?.let { it == "1" }
            val rawTcfString = PreferenceUtils.getString(preferences, "IABTCF_TCString", null)
            // The value may be stored as Int or Long; other types, a missing key or a read error
            // give null. Only 0 or 1 survive, so 1 becomes true, 0 becomes false, and 2 becomes
            // null.
            val gdprAppliesValue: Int? = try {
                if (preferences.contains("IABTCF_gdprApplies")) {
                    when (val value = preferences.all["IABTCF_gdprApplies"]) {
                        is Int -> value
                        is Long -> value.toInt()
                        else -> null
                    }
                } else {
                    null
                }
            } catch (_: Throwable) {
                null
            }
            val gdprApplies = gdprAppliesValue
                ?.takeIf { it == 0 || it == 1 }
                ?.let { it == 1 }
            val ccpaString = PreferenceUtils.getString(preferences, "IABUSPrivacy_String", null)
            val gppString = PreferenceUtils.getString(preferences, "IABGPP_HDR_GppString", null)
            // Underscore-separated section ids: "2_7" gives [2, 7], and "2_x" gives [2] because
            // parts that are not numbers are dropped.
            val gppSid = PreferenceUtils.getString(preferences, "IABGPP_GppSID", null)
                ?.split("_")
                ?.takeIf { it.isNotEmpty() }
                ?.mapNotNull { it.toIntOrNull() }
            iab = IabConsentParams(consentString, subjectToGdpr, rawTcfString, gdprApplies, ccpaString, gppString, gppSid)
        }

        val restrictions = PrivacyManager.rules.map { rule ->
            when (rule.type) {
                0 -> {
                    var restriction = RestrictionsReason.NONE
                    // The publisher's string wins over the IAB one. It must have exactly four
                    // characters with Y or y at index 2, so "1YYN" opts out and "1YN" does not.
                    val usPrivacyString = publisherPrivacySettings.usPrivacyString ?: iab.ccpaString
                    if (usPrivacyString != null &&
                        usPrivacyString.length == 4 &&
                        usPrivacyString[2].equals('Y', ignoreCase = true)
                    ) {
                        restriction = RestrictionsReason.CCPA_OPT_OUT
                    }
                    restriction
                }

                1 -> {
                    if (publisherPrivacySettings.coppa == true) RestrictionsReason.COPPA else RestrictionsReason.NONE
                }

                2 -> {
                    var restriction = RestrictionsReason.NONE
                    // The publisher flags override the IAB values. With no publisher consent flag,
                    // consent counts as given with no vendors converter or with both its consents.
                    if ((publisherPrivacySettings.subjectToGdpr ?: iab.gdprApplies) == true) {
                        val hasConsent = publisherPrivacySettings.hasConsent
                        val consentGiven = if (hasConsent != null) {
                            hasConsent
                        } else {
                            val converter = iab.vendorsBitStringConverter
                            converter == null || (converter.vendorConsent && converter.publisherConsent)
                        }
                        if (!consentGiven) {
                            restriction = RestrictionsReason.GDPR_NO_CONSENT
                        }
                    }
                    restriction
                }

                else -> {
                    if (publisherPrivacySettings.limitedAdsTracking == true) RestrictionsReason.NON_PERSONALIZED else RestrictionsReason.NONE
                }
            }
        }
        // Example: per-rule results [NONE, COPPA, NONE, NONE] become [NONE, COPPA] and then
        // [COPPA]. If every rule gives NONE, removing NONE leaves nothing, so the list falls back
        // to [NONE].
        val distinctRestrictions = restrictions.distinct()
        val effectiveRestrictions = (distinctRestrictions - RestrictionsReason.NONE)
            .takeIf { it.isNotEmpty() } ?: distinctRestrictions
        val mode = if (restrictionMode == 0) 1 else restrictionMode

        val pass = RestrictionLevel.PASS
        val mask = RestrictionLevel.MASK
        // Each reason maps to a Decision according to its ordinal and the mode. An unexpected
        // ordinal or mode throws NoWhenBranchMatchedException.
        val decisions = effectiveRestrictions.ifEmpty { listOf(RestrictionsReason.NONE) }.map { restriction ->
            when (restriction.ordinal) {
                0 -> when (mode) {
                    1 -> Decision()
                    2 -> Decision(mask, mask, mask, mask, mask)
                    3 -> Decision(pass, pass, pass, pass, pass)
                    else -> throw NoWhenBranchMatchedException()
                }

                1, 2 -> when (mode) {
                    1 -> Decision(deviceTracking = pass, userParams = pass, location = pass)
                    2 -> Decision(mask, pass, pass, pass, mask)
                    3 -> Decision(pass, pass, pass, pass, pass)
                    else -> throw NoWhenBranchMatchedException()
                }

                3 -> when (mode) {
                    1, 2, 3 -> Decision(pass, pass, pass, pass, pass)
                    else -> throw NoWhenBranchMatchedException()
                }

                4 -> Decision(pass, pass, pass, pass, pass)

                else -> throw NoWhenBranchMatchedException()
            }
        }
        // The strictest level of every decision wins
        var decision = Decision(pass, pass, pass, pass, pass)
        // maxOf compares RestrictionLevel values by their enum declaration order. Starting from
        // all PASS means the result can only move away from PASS when some reason's decision does.
        for (other in decisions) {
            decision = Decision(
                maxOf(decision.userTracking, other.userTracking),
                maxOf(decision.deviceTracking, other.deviceTracking),
                maxOf(decision.userParams, other.userParams),
                maxOf(decision.location, other.location),
                maxOf(decision.deviceParams, other.deviceParams),
            )
        }
        val restrictionController = DataRestrictionsImpl(decision, publisherPrivacySettings, iab)
        val sessionInfo = SessionInfo(sessionId)
        return PrivacySession(
            sessionId,
            mode,
            publisherPrivacySettings,
            iab,
            effectiveRestrictions,
            decision,
            restrictionController,
            sessionInfo,
        )
    }

    /**
     * Must run after a successful init response arrives. Shared state is replaced here on the
     * calling thread, while preference writes and analytics setup are deferred to SdkInitTask.
     */
    fun applyInitResponse(
        sessionId: String,
        response: InitResponse,
        initResponseSessionId: String
    ) {
        UrlProvider.setAuctionUrlFromInit(response.endpoint)
        trackEventMap.clear()
        MapUtils.fill(trackEventMap, response.eventList)
        val eventConfiguration = response.eventConfiguration
        // A response without an event configuration returns the protobuf default instance, which
        // is stored as null so no default config is used.
        eventConfigHolder.value =
            if (eventConfiguration === AdExtension.EventConfiguration.getDefaultInstance()) null else eventConfiguration
        SessionManager.get().setSessionResetAfter(response.sessionResetAfter)
        adRequestTmax = response.adRequestTmax
        adNetworksLoadingTimeout = response.adNetworksLoadingTimeout
        SdkUtils.showWithoutInternet = response.showWithoutInternet

        // The token map is cleared first, so formats missing from this response lose their old
        // configuration; types that AdFormat.byRemoteName does not know are skipped.
        val tokenConfigurationsList: List<TokenConfiguration>? = response.tokenConfigurationsList
        val tokenConfigurations = TokenGenerationService.tokenConfigurations
        tokenConfigurations.clear()
        if (tokenConfigurationsList != null) {
            for (configuration in tokenConfigurationsList) {
                val format = AdFormat.byRemoteName(configuration.type) ?: continue
                tokenConfigurations[format] = configuration
            }
        }

        val adCachePlacementControlMap: Map<String, AdCachePlacementControl>? = response.adCachePlacementControlMap
        var restrictionMode = 0
        // Placement controls and the cache size change only when the map is present.
        if (adCachePlacementControlMap != null) {
            val placementControls = CacheControllerService.placementControls
            placementControls.clear()
            placementControls.putAll(adCachePlacementControlMap)
            // Interstitial and rewarded limits are summed. 3 + 4 = 7 updates AdCache.maxCacheSize;
            // 2 + 3 = 5 leaves it unchanged, since only totals above 5 apply.
            var maxCacheSize = adCachePlacementControlMap[AdsType.Interstitial.getName()]?.maxCacheSize ?: 0
            adCachePlacementControlMap[AdsType.Rewarded.getName()]?.let {
                maxCacheSize += it.maxCacheSize
            }
            if (maxCacheSize > 5) {
                AdCache.maxCacheSize = maxCacheSize
            }
        }

        val internal: Struct = response.extras.internal
        val value: Value? = internal.fieldsMap["mraid_js"]
        // A missing entry, or an entry that holds no string, clears any previous script.
        MraidAdWrapper.mraidJs = if (value != null && value.hasStringValue()) value.stringValue else null

        // The server enum becomes the integer mode used by buildSession and SdkInitTask: GDPR 1,
        // CCPA 2, COPPA 3, anything else 0.
        when (response.restrictionMode) {
            RestrictionMode.RESTRICTION_MODE_GDPR -> {
                restrictionMode = 1
            }

            RestrictionMode.RESTRICTION_MODE_CCPA -> {
                restrictionMode = 2
            }

            RestrictionMode.RESTRICTION_MODE_COPPA -> {
                restrictionMode = 3
            }

            else -> {
            }
        }
        TaskUtils.executeWithContext(
            context,
            SdkInitTask(this, sessionId, response, initResponseSessionId, restrictionMode)
        )
    }

    /**
     * Reads the value SdkInitTask stored and picks the first candidate mode whose value from c
     * matches it. If none matches, the mode stays 0.
     */
    fun loadSession(context: Context): PrivacySession {
        val storedOrdinal = PreferenceUtils.getInt(SdkPreferences.get(context), "restriction_mode", -1)
        var restrictionMode = 0
        for (mode in androidx.fragment.app.B0_2.f(3)) {
            if (androidx.fragment.app.B0_2.c(mode) == storedOrdinal) {
                restrictionMode = mode
                break
            }
        }
        return buildSession(restrictionMode)
    }

    /**
     * A null or empty cached value makes it read from preferences using the current TTL; the
     * result is cached in bmifvState for later calls.
     */
    fun getBmifv(context: Context): String? {
        val state = bmifvState
        var value = state.currentValue?.takeIf { it.isNotEmpty() }
        if (value == null) {
            value = BidMachineSharedPreferenceKt.obtainBMIFV(context, state.ttlSessions)
            state.currentValue = value
        }
        return value
    }

    /**
     * The boot moment is derived as wall-clock time minus time since boot. A stored value within
     * 3000 ms of it is kept. For example, stored 1000000 against derived 1002000 keeps the stored
     * value, so small clock drift does not change the result across launches.
     */
    fun getBootTime(context: Context): Long {
        val cached = cachedBootTime
        if (cached != 0L) return cached

        val sharedPref = SdkPreferences.get(context)
        var bootTime = PreferenceUtils.getLong(sharedPref, "last_bootup_time", 0L)
        val actualTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        if (abs(bootTime - actualTime) > 3000L) {
            PreferenceUtils.putLong(sharedPref, "last_bootup_time", actualTime)
            bootTime = actualTime
        }
        cachedBootTime = bootTime
        return bootTime
    }

    /**
     * initFinished is set before initInProgress is cleared, so the two flags are never both false
     * during this hand-over. Each non-null callback is posted to the UI thread, and the set is
     * then emptied so a callback fires only once.
     */
    fun notifyInitFinished() {
        Logger.d("Notify initialization finished")
        initFinished.set(true)
        initInProgress.set(false)
        val callbacks = initCallbacks
        for (callback in callbacks) {
            if (callback == null) continue
            TaskUtils.runOnUiThread { callback.onFinished() }
        }
        callbacks.clear()
    }
}

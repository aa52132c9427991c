/*
 * Robolectric tests that drive one SdkCore through privacy session building, init-response
 * handling, BMIFV TTL counters, boot-time caching and init-callback delivery. They check results
 * in SharedPreferences and in static holders of other SDK classes. Each test gets a fresh SdkCore
 * whose privacy manager reads the default SharedPreferences, where the tests write IAB keys, while
 * SdkPreferences holds the SDK's own keys. Steps inside a test build on one another: later
 * assertions depend on preferences, publisher settings and static values left by earlier calls, so
 * reordering lines changes what is expected. Callbacks posted to the main looper only run once the
 * test idles it.
 */
package io.bidmachine

import android.app.Application
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager

import cache.AdCache
import com.explorestack.protobuf.Struct
import com.explorestack.protobuf.Value
import holder.ValueHolder
import io.bidmachine.analytics.BidMachineAnalytics
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.InitResponse
import io.bidmachine.protobuf.TokenConfiguration
import io.bidmachine.protobuf.sdk.Configuration
import io.bidmachine.protobuf.sdk.RestrictionMode
import mraid.MraidAdWrapper
import privacy.Decision
import privacy.PublisherPrivacySettings
import privacy.RestrictionLevel.MASK
import privacy.RestrictionLevel.PASS
import privacy.RestrictionsReason
import storage.SdkPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val sdkPrefs = SdkPreferences.get(app)
    /**
     * Wiring storage to the same default preferences the tests edit is what lets IAB keys written
     * through prefs reach buildSession.
     */
    private val sdk = SdkCore().apply { privacyManager.storage = ValueHolder(prefs) }

    /**
     * Each call replaces the whole PublisherPrivacySettings, so any value not passed becomes null
     * again; settings(usPrivacy = "1NNN", consent = false) also clears an earlier coppa or lat.
     */
    private fun settings(usPrivacy: String? = null, coppa: Boolean? = null, gdpr: Boolean? = null, consent: Boolean? = null, lat: Boolean? = null) {
        sdk.privacyManager.publisherPrivacySettings = PublisherPrivacySettings(gdpr, consent, null, usPrivacy, coppa, null, null, lat)
    }

    /**
     * Restrictions come from a session built in mode 1 unless another mode is given.
     */
    private fun restrictions(mode: Int = 1) = sdk.buildSession(mode).restrictions

    /**
     * The response carries only the given TTL; the assertions after each call expect its effects
     * to be stored once execute returns.
     */
    private fun initTask(ttl: Int, mode: Int = 0) = SdkInitTask(sdk, "s", InitResponse(bmifvTtlSessions = ttl), "s", mode).execute(app)

    private fun remaining() = BidMachineSharedPreferenceKt.getBMIFVTtlSessionCountRemaining(app)

    @Test
    fun getInstanceAndInitializeSdkRunOnce() {
        assertSame(SdkCore.getInstance(), SdkCore.getInstance())
        // The first call registers the lifecycle tracker and hands this Application to analytics.
        SdkCore.initializeSdk(app)
        assertTrue(ActivityLifecycleTracker.registered.get())
        assertSame(app, BidMachineAnalytics.context)
        // A second call with a different context must change nothing: analytics keeps the first
        // context.
        SdkCore.initializeSdk(app.createDeviceProtectedStorageContext())
        assertSame(app, BidMachineAnalytics.context)
        // Reads Application's private callback list by reflection to prove that two initialize
        // calls registered LifecycleCallbacks exactly once.
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }.get(app)
        assertEquals(1, (callbacks as List<*>).count { it is LifecycleCallbacks })
    }

    @Test
    fun buildSessionAppliesTheRulesWithPublisherBeforeIab() {
        // With no storage the session falls back to NONE and a default Decision.
        sdk.privacyManager.storage = null
        assertEquals(listOf(RestrictionsReason.NONE), restrictions())
        assertEquals(Decision(), sdk.buildSession(0).decision)
        sdk.privacyManager.storage = ValueHolder(prefs)
        // "1YYN" has its opt-out position set, the GPP SID list holds a part that is not a number,
        // and gdprApplies is stored as a long.
        prefs.edit().putString("IABUSPrivacy_String", "1YYN").putString("IABGPP_GppSID", "2_x_7").putLong("IABTCF_gdprApplies", 1).commit()
        val session = sdk.buildSession(1)
        assertEquals(listOf(RestrictionsReason.CCPA_OPT_OUT), session.restrictions)
        assertEquals(Decision(MASK, PASS, PASS, PASS, MASK), session.decision)
        // "2_x_7" yields [2, 7]: the part that is not a number is dropped.
        assertEquals(listOf(2, 7), session.iab.gppSid)
        assertEquals(true, session.iab.gdprApplies)
        // The publisher's "1NNN" outranks the stored "1YYN", so CCPA opt-out disappears, while the
        // stored gdprApplies of 1 with consent false gives GDPR_NO_CONSENT.
        settings(usPrivacy = "1NNN", consent = false)
        assertEquals(listOf(RestrictionsReason.GDPR_NO_CONSENT), restrictions())
        // gdpr = false from the publisher overrides the IAB gdprApplies, so no consent reason
        // appears; COPPA is listed before NON_PERSONALIZED.
        settings(usPrivacy = "1NNN", gdpr = false, coppa = true, lat = true)
        assertEquals(listOf(RestrictionsReason.COPPA, RestrictionsReason.NON_PERSONALIZED), restrictions())
        assertEquals(Decision(PASS, PASS, PASS, PASS, PASS), sdk.buildSession(1).decision)
        // Rewriting gdprApplies as the int 2 makes the session report it as null, so the same
        // consent = false now leads only to NONE.
        prefs.edit().putInt("IABTCF_gdprApplies", 2).commit()
        settings(usPrivacy = "1NNN", consent = false)
        assertNull(sdk.buildSession(1).iab.gdprApplies)
        assertEquals(listOf(RestrictionsReason.NONE), restrictions())
        // Modes 2 and 3 fix the Decision whatever the settings: all MASK and all PASS.
        assertEquals(Decision(MASK, MASK, MASK, MASK, MASK), sdk.buildSession(2).decision)
        assertEquals(Decision(PASS, PASS, PASS, PASS, PASS), sdk.buildSession(3).decision)
    }

    @Test
    fun applyInitResponseKeepsItsValuesAndRunsTheInitTask() {
        sdk.context = app
        val analytics = Configuration(listOf(io.bidmachine.protobuf.sdk.Monitor.Configuration("m")))
        sdk.applyInitResponse(
            "current",
            InitResponse(
                endpoint = "https://auction.test",
                eventList = listOf(InitResponse.Event("Click", 3), InitResponse.Event("Unknown", 1)),
                sessionResetAfter = 60, adRequestTmax = 500, adNetworksLoadingTimeout = 700, showWithoutInternet = true,
                tokenConfigurationsList = listOf(TokenConfiguration("banner"), TokenConfiguration("audio")),
                adCachePlacementControlMap = mapOf("interstitial" to AdCachePlacementControl(3), "rewarded" to AdCachePlacementControl(4)),
                extras = InitResponse.Extras(internal = Struct(mapOf("mraid_js" to Value("js")))),
                restrictionMode = RestrictionMode.RESTRICTION_MODE_CCPA,
                analyticConfig = analytics,
            ),
            "server",
        )
        assertEquals("https://auction.test", UrlProvider.auctionUrl)
        // Of the two events only Click is kept, with its value 3; "Unknown" is dropped.
        assertEquals(mapOf(TrackEventType.Click to 3), sdk.trackEventMap)
        // A response carrying only the default EventConfiguration leaves the holder empty.
        assertNull(sdk.eventConfigHolder.value)
        assertEquals(500 to 700, sdk.adRequestTmax to sdk.adNetworksLoadingTimeout)
        assertTrue(SdkUtils.showWithoutInternet)
        // Only the banner configuration is kept; "audio" is not.
        assertEquals(setOf(AdFormat.Banner), TokenGenerationService.tokenConfigurations.keys)
        // 7 is the sum of the two placement limits, 3 + 4.
        assertEquals(7, AdCache.maxCacheSize)
        assertEquals("js", MraidAdWrapper.mraidJs)
        // Analytics configurations are keyed by both names passed to applyInitResponse.
        assertEquals(setOf("current", "server"), BidMachineAnalytics.configs.keys)
        // After the CCPA mode is applied, the loaded session reports 2.
        assertEquals(2, sdk.loadSession(app).restrictionMode)

        val eventConfiguration = AdExtension.EventConfiguration()
        // The second response has a non-default event configuration, a null mraid_js string and no
        // restriction mode.
        sdk.applyInitResponse("current", InitResponse(eventConfiguration = eventConfiguration, extras = InitResponse.Extras(internal = Struct(mapOf("mraid_js" to Value(null))))), "current")
        assertSame(eventConfiguration, sdk.eventConfigHolder.value)
        assertNull(MraidAdWrapper.mraidJs)
        // A response without a placement map leaves the cache limit at 7.
        assertEquals(7, AdCache.maxCacheSize)
        // An unspecified mode removes the stored value, and the session falls back to 1.
        assertFalse(sdkPrefs.contains("restriction_mode"))
        assertEquals(1, sdk.loadSession(app).restrictionMode)
    }

    @Test
    fun initTaskMovesTheBmifvTtlCounters() {
        // The remaining count follows each new TTL: 5, then 8, an equal 8, then a lower 2.
        initTask(5)
        assertEquals(5, remaining())
        initTask(8)
        assertEquals(8, remaining())
        initTask(8)
        assertEquals(8, remaining())
        initTask(2)
        assertEquals(2, remaining())
        val old = sdk.getBmifv(app)
        // With one remaining session forced and TTL 1 sent, the task replaces the BMIFV.
        BidMachineSharedPreferenceKt.setBMIFVTtlSessionCountRemaining(app, 1)
        initTask(1)
        assertNotEquals(old, sdk.bmifvState.currentValue)
        assertEquals(1, remaining())
        // A negative TTL is stored as 0, both as the remaining count and as the last TTL.
        initTask(-3)
        assertEquals(0, remaining())
        assertEquals(0, sdkPrefs.getInt("bmifv_ttl_sessions_last", -1))
        sdkPrefs.edit().putString("ua", "agent").commit()
        // With mode 1 and TTL 0 the task stores restriction_mode 0 and removes "ua".
        initTask(0, mode = 1)
        assertEquals(0, sdkPrefs.getInt("restriction_mode", -1))
        assertFalse(sdkPrefs.contains("ua"))
    }

    @Test
    fun getBmifvKeepsTheObtainedValue() {
        val value = sdk.getBmifv(app)
        assertEquals(value, sdk.getBmifv(app))
        // The first value stays cached, even after currentValue is blanked.
        sdk.bmifvState.currentValue = ""
        assertEquals(value, sdk.getBmifv(app))
        // A new value appears only with one TTL session and no current value.
        sdk.bmifvState.ttlSessions = 1
        sdk.bmifvState.currentValue = null
        assertNotEquals(value, sdk.getBmifv(app))
    }

    @Test
    fun getBootTimeKeepsAStoredValueWithinThreeSeconds() {
        // Boot time is wall-clock time minus the time elapsed since boot.
        val actual = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()
        // A stored value 2000 ms off lies within the three-second tolerance and is returned as is.
        sdkPrefs.edit().putLong("last_bootup_time", actual - 2000).commit()
        assertEquals(actual - 2000, sdk.getBootTime(app))
        // Once obtained, the value stays in this SdkCore, so a stored 0 does not change what it
        // returns.
        sdkPrefs.edit().putLong("last_bootup_time", 0).commit()
        assertEquals(actual - 2000, sdk.getBootTime(app))
        val other = SdkCore()
        // A fresh SdkCore sees a stored value 5000 ms off, beyond three seconds, so it computes a
        // new one and writes it back.
        sdkPrefs.edit().putLong("last_bootup_time", actual - 5000).commit()
        assertTrue(Math.abs(other.getBootTime(app) - actual) < 1000)
        assertEquals(other.getBootTime(app), sdkPrefs.getLong("last_bootup_time", 0))
    }

    @Test
    fun notifyInitFinishedPostsEachCallbackOnce() {
        var calls = 0
        sdk.initInProgress.set(true)
        sdk.initCallbacks.add(InitializationCallback { calls++ })
        // The flags flip and the list empties at once, but the callback runs only after the main
        // looper is idled.
        sdk.notifyInitFinished()
        assertTrue(sdk.initFinished.get() && !sdk.initInProgress.get() && sdk.initCallbacks.isEmpty())
        assertEquals(0, calls)
        shadowOf(Looper.getMainLooper()).idle()
        // A second notify finds the list empty, so the count stays at 1.
        sdk.notifyInitFinished()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls)
    }
}

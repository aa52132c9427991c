/*
 * Robolectric tests of DispatchTask, which gets a target, a kind number and an argument and, as
 * these tests expect, does something different for each kind from 0 to 29. Each test builds a real
 * or stub target, runs one kind and checks a visible effect: a stored value, a callback, a sent
 * message, a log line or a swapped view. Where a kind hands work on to the SDK executor or the
 * main looper, the test drains them before asserting.
 */
package com.welvolor.muckclimb

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.metrics.MediaMetricsManager
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.s_2
import i2.S_2
import i2.T_2
import io.bidmachine.SdkExecutor
import io.bidmachine.DeviceInfo
import io.bidmachine.InitializationCallback
import io.bidmachine.NetworkRegistry
import io.bidmachine.SdkCore
import io.bidmachine.SessionManager
import io.bidmachine.protobuf.InitRequest
import io.bidmachine.protobuf.RequestExtension
import org.bidon.sdk.ads.banner.BannerManager
import org.bidon.sdk.ads.banner.BannerView
import org.bidon.sdk.ads.interstitial.InterstitialImpl
import org.bidon.sdk.ads.rewarded.RewardedImpl
import org.bidon.sdk.config.BidonError
import org.godotengine.godot.Godot
import org.godotengine.godot.GodotHost
import p2.A_2
import p2.Y_2
import p2.c0
import p2.z_2
import privacy.RestrictionsReason

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTelephonyManager

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs each task at once on the calling thread, so work a kind hands to this executor is done
     * before run returns.
     */
    private val direct = Executor { it.run() }

    private fun run(target: Any?, kind: Int, argument: Any?) = DispatchTask(target, kind, argument).run()

    /**
     * Runs the tasks now due on the main looper, such as posted blocks and delivered broadcasts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until the SDK executor has run what was handed to it before. */
    private fun drainSdkExecutor() = CountDownLatch(1).also { SdkExecutor.get().a.execute(it::countDown) }.await()

    @Test
    fun kind0DeliversThePluginMessageToTheGame() {
        val plugin = MuckClimbAppodealPlugin(Godot())
        // The check reads the engine's messages list, so delivery must add the text there
        // unchanged.
        run(plugin, 0, "onInterstitialShown")
        assertEquals(listOf("onInterstitialShown"), plugin.godot.messages)
    }

    @Test
    fun kind1FillsTheRequestExtension() {
        val sdk = SdkCore().apply { context = app }
        val builder = RequestExtension.Builder()
        // With a context set, both fields must equal what the same core gives for that context.
        run(sdk, 1, builder)
        assertEquals(sdk.getBmifv(app), builder.bmIfv)
        assertEquals(sdk.getBootTime(app), builder.bootTime)
    }

    @Test
    fun kind2StartsANewSessionOnceTheResetIntervalHasPassed() {
        val manager = SessionManager()
        // The first run only stamps the start time and keeps the id made at construction.
        manager.setSessionResetAfter(60)
        run(manager, 2, app)
        val first = manager.sessionId
        // 30 s after the stamp is under the 60 s interval, so the id must stay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        run(manager, 2, app)
        assertEquals(first, manager.sessionId)
        // Now 61 s after the stamp, past 60 s, so a new id is expected.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
        run(manager, 2, app)
        assertNotEquals(first, manager.sessionId)
    }

    @Test
    fun kind3InitializesTheSdk() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The IAB value is in the default preferences before init, so init must read values
        // already stored, not only later changes.
        prefs.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        var finished = false
        // The callback only sets finished; it is checked after both queues have been drained.
        val sdk = SdkCore().apply { initCallbacks.add(InitializationCallback { finished = true }) }
        run(sdk, 3, app)
        // Once both are drained here, any work that init left on the SDK executor or the main
        // looper has run.
        drainSdkExecutor()
        idle()
        assertSame(app, sdk.context)
        // The US privacy value stored above must give CCPA_OPT_OUT as the only reason for a
        // session built now.
        assertEquals(listOf(RestrictionsReason.CCPA_OPT_OUT), sdk.buildSession(1).restrictions)
        assertEquals("1YYN", sdk.cacheManager.values["IABUSPrivacy_String"])
        // A change made after init must reach the map through the preference listener, kept as the
        // stored string "2".
        prefs.edit().putString("IABGPP_GppSID", "2").commit()
        assertEquals("2", sdk.cacheManager.values["IABGPP_GppSID"])
        assertTrue(sdk.requestBuilder.userAgent != null && sdk.eventTracker.started && finished)
        assertTrue(sdk.firstAppLaunchTime != 0L && "bidmachine" in NetworkRegistry.initialized)
        assertTrue(ShadowLog.getLogsForTag("BidMachine").any { it.msg == "Init Kt" })

        // Again: the builder is not prepared twice, and the stored first launch time is reused.
        sdk.requestBuilder.userAgent = null
        val again = SdkCore()
        run(sdk, 3, app)
        run(again, 3, app)
        drainSdkExecutor()
        assertNull(sdk.requestBuilder.userAgent)
        assertEquals(sdk.firstAppLaunchTime, again.firstAppLaunchTime)
        // Zeroing the stored time makes the next init treat it as unset and store a new, non-zero
        // one.
        j2.c_2.a(app).edit().putLong("first_app_launch_ms", 0).commit()
        run(SdkCore(), 3, app)
        assertNotEquals(0L, j2.c_2.a(app).getLong("first_app_launch_ms", 0))

        // A failing step is logged, not thrown.
        run(SdkCore(), 3, ContextWrapper(null))
        // ContextWrapper(null) throws on its first delegated call, so the test passes only if run
        // returns normally and an ERROR entry appears under the tag.
        assertTrue(ShadowLog.getLogsForTag("BidMachine").any { it.type == Log.ERROR })
    }

    @Test
    fun kind4SetsTheDeviceModelAndHardwareSkippingNulls() {
        val builder = InitRequest.Builder()
        run(DeviceInfo(), 4, builder)
        assertEquals(Build.MODEL to Build.HARDWARE, builder.model to builder.hwv)
        // The first case copies both values from Build; here a null model must leave the builder's
        // model unset rather than stored.
        ShadowBuild.setModel(null)
        val skipped = InitRequest.Builder()
        run(DeviceInfo(), 4, skipped)
        assertNull(skipped.model)
    }

    @Test
    fun kind5StoresTheAudioManagerAndOpensTheCondition() {
        val condition = J2.L_2()
        // Here the application context is the target and the condition is the argument; the
        // condition must end up open.
        run(app, 5, condition)
        assertSame(app.getSystemService(Context.AUDIO_SERVICE), j2.c_2.b)
        assertTrue(condition.isOpen)
    }

    @Test
    fun kind6HandsTheTaskToTheExecutorAndDropsARejectedOne() {
        var ran = false
        // With direct, the task runs before run returns, so ran can be checked at once.
        run(j4.d_2(direct), 6, Runnable { ran = true })
        assertTrue(ran)
        // This executor rejects everything, so the test passes only if run keeps the
        // RejectedExecutionException from escaping.
        run(j4.d_2 { throw RejectedExecutionException() }, 6, Runnable {})
    }

    @Test
    fun kind7SendsAChangedAudioSessionIdToThePlayer() {
        val player = A_2(Y_2(T_2(), S_2(null), 0, 0))
        val holder = B5.d_2(p2.s_2(player))
        // Argument 0 must make no player calls, while 5 must make exactly the three listed calls
        // and one sent message.
        run(holder, 7, 0)
        assertTrue(player.calls.isEmpty())
        run(holder, 7, 5)
        assertEquals(listOf(listOf("C1"), listOf("s1", 1, 10, 5), listOf("s1", 2, 10, 5)), player.calls)
        assertEquals(listOf(listOf(21, h4.b_2(5, 2))), player.m.sent)
    }

    private fun network(type: Int, subtype: Int, connected: Boolean) {
        // Installs an active network whose detailed state and connected flag follow connected, and
        // which is always marked available.
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, subtype, true, connected))
    }

    /**
     * Runs kind 9 on a fresh l2.n_2 wrapped in D3.o_2 with the given context, and returns the type
     * that the run left on it.
     */
    private fun networkType(context: Context = app) = l2.n_2(direct).also { run(D3.o_2(it, 1), 9, context) }.networkType

    @Test
    fun kind8RegistersAReceiverThatReportsTheNetworkType() {
        val observer = l2.n_2(direct)
        run(observer, 8, app)
        // The network is set only after registration and the broadcast is idled through, so the
        // reported type must come from the receiver.
        network(ConnectivityManager.TYPE_WIFI, 0, true)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle()
        assertEquals(2, observer.networkType)
    }

    @Test
    fun kind9MapsTheActiveNetworkToAType() {
        network(ConnectivityManager.TYPE_WIFI, 0, true)
        assertEquals(2, networkType())
        // While not connected, this mobile network is expected as 1, unlike the 5 expected once it
        // connects below.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false)
        assertEquals(1, networkType())
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true)
        val telephony = app.getSystemService(TelephonyManager::class.java)!!
        shadowOf(telephony).setTelephonyDisplayInfo(
            ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE),
        )
        assertEquals(5, networkType())
        // A context whose getSystemService returns null for every name must give 0 instead of
        // throwing.
        assertEquals(0, networkType(object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? = null
        }))
    }

    private val children = arrayOf(T_2(mapOf("a" to 100L)), T_2(mapOf("b" to 200L)))

    /**
     * The defaults let each case change only the timeline or the pending count; the two z_2
     * entries give p an index 1 for the check on p[1].
     */
    private fun player(timeline: T_2 = c0(children), pending: Int = 1) = A_2(Y_2(timeline, S_2("a"), 10, 10)).apply {
        I = pending
        repeat(2) { p.add(z_2()) }
    }

    @Test
    fun kind18AppliesThePlaybackInfoOnceNothingIsPending() {
        val info = Y_2(c0(children), S_2("b"), 40, 0)
        // With pending = 2 the update must make no call yet, while K turns true and J takes the 3
        // that the update carries.
        val pending = player(pending = 2)
        run(pending, 18, s_2(1, true, 3, info))
        assertTrue(pending.calls.isEmpty() && pending.K && pending.J == 3)

        val content = player()
        // With one pending, the update applies: exactly one call with the listed fields, p[1].b
        // set to the second child, and K false.
        run(content, 18, s_2(1, true, 3, info))
        assertEquals(listOf("A1", info, 1, true, 3, 240L, -1, false), content.calls.single())
        assertSame(children[1], content.p[1].b)
        assertTrue(!content.K)

        val ad = player()
        // Built with adGroup = 0, the id must make the sixth call field the 40 given to Y_2
        // instead of 240.
        val adInfo = Y_2(c0(children), S_2("b", adGroup = 0), 40, 0)
        run(ad, 18, s_2(1, true, 3, adInfo))
        assertEquals(40L, ad.calls.single()[5])

        val same = player()
        // With the same id a as the player's own, the fourth and sixth call fields must be false
        // and the fixed negative value shown.
        run(same, 18, s_2(1, true, 3, Y_2(c0(children), S_2("a"), 10, 0)))
        val call = same.calls.single()
        assertEquals(listOf(false, -9223372036854775807L), listOf(call[3], call[5]))
    }

    @Test
    fun kind18ResetsTheMaskingPositionWhenTheTimelineEmpties() {
        // Non-default values, so that the reset to -1 and 0 is visible.
        val emptied = player().apply { i0 = 4; j0 = 99 }
        run(emptied, 18, s_2(1, false, 0, Y_2(T_2(), S_2("b"), 40, 0)))
        assertEquals(-1 to 0L, emptied.i0 to emptied.j0)
        assertEquals(false, emptied.calls.single()[3])
    }

    @Test
    fun kind19DeliversTheMessageAndMarksItProcessed() {
        var delivered: Pair<Int, Any?>? = null
        // The handler records what it gets, so type 7 and payload x must reach it unchanged.
        val message = p2.b0_2({ type, payload -> delivered = type to payload }, 7, "x")
        run(null, 19, message)
        assertEquals(7 to "x", delivered)
        assertTrue(message.isProcessed)
        // A handler that throws p2.n_2: run must rethrow it as the cause of a RuntimeException,
        // still mark the message processed, and log under ExoPlayerImplInternal.
        val failing = p2.b0_2({ _, _ -> throw p2.n_2("boom") }, 1, null)
        val thrown = runCatching { run(null, 19, failing) }.exceptionOrNull()
        assertTrue(thrown is RuntimeException && thrown.cause is p2.n_2 && failing.isProcessed)
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerImplInternal").isNotEmpty())
    }

    @Test
    fun kinds20To24ReportToThePlaybackSession() {
        val manager = app.getSystemService(MediaMetricsManager::class.java)!!
        val reported = ArrayList<Any?>()
        // Swaps the manager's hidden service field for a proxy that records each call's second
        // argument, so reports are seen without a real system service.
        val service = MediaMetricsManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
        service.set(manager, Proxy.newProxyInstance(service.type.classLoader, arrayOf(service.type)) { _, _, args -> reported += args[1]; null })
        val holder = q2.i_2(manager.createPlaybackSession())
        val events = listOf(
            NetworkEvent.Builder().build(),
            PlaybackMetrics.Builder().build(),
            TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build(),
            PlaybackStateEvent.Builder().build(),
            PlaybackErrorEvent.Builder().setException(Exception()).build(),
        )
        // Event i goes with kind 20 + i, so kinds 20 to 24 take the network, metrics, track
        // change, state and error events in that order, and reported must list them in that order.
        events.forEachIndexed { index, event -> run(holder, 20 + index, event) }
        assertEquals(events, reported)
    }

    @Test
    fun kind25SendsAnalyticsEvent1013ForTheCurrentPeriod() {
        val player = A_2(Y_2(T_2(), S_2(null), 0, 0))
        val period = B2.E_2("p")
        // The period placed at player.s.d.f must come back inside the first element of the one
        // sent entry, followed by 1013 and q2.b_2(8).
        player.s.d.f = period
        run(H2.D_2(p2.s_2(player)), 25, p2.f_2())
        val sent = player.s.sent.single()
        assertEquals(period, (sent[0] as List<*>)[1])
        assertEquals(listOf(1013, q2.b_2(8)), sent.drop(1))
    }

    @Test
    fun kind26PostsTheVideoSizeOnlyWithAHandler() {
        val size = J2.c_2(640, 360)
        val dispatcher = r2.z_2.Dispatcher(Handler(Looper.getMainLooper()))
        // The dispatcher's handler runs on the main looper, so idle runs anything posted before
        // the check.
        run(r2.y_2(r2.z_2(dispatcher)), 26, size)
        idle()
        assertSame(size, dispatcher.videoSize)
        val dropped = r2.z_2.Dispatcher(null)
        run(r2.y_2(r2.z_2(dropped)), 26, size)
        assertNull(dropped.videoSize)
    }

    @Test
    fun adKindsReachTheAdService() {
        val manager = BannerManager()
        val error = BidonError("no fill")
        // Kinds 10 and 11 reach the manager from opposite sides: for 10 the error is the argument,
        // while for 11 the manager is the argument and the banner is the target.
        run(manager, 10, error)
        assertSame(error, manager.showError)
        val banner = BannerView(app)
        run(banner, 11, manager)
        assertSame(banner, manager.shownView)
        // The frame starts with an old child; after kind 12 it must hold only the new ad view, so
        // the old child is replaced, not kept beside it.
        val frame = FrameLayout(app).apply { addView(View(app)) }
        val ad = View(app)
        run(frame, 12, ad)
        assertTrue(frame.childCount == 1 && frame.getChildAt(0) === ad)
        // Activity() is only constructed, not launched; kinds 13 and 14 must hand it on unchanged,
        // as shownOn records.
        val activity = Activity()
        val interstitial = InterstitialImpl()
        run(interstitial, 13, activity)
        assertSame(activity, interstitial.shownOn)
        val rewarded = RewardedImpl()
        run(rewarded, 14, activity)
        assertSame(activity, rewarded.shownOn)
    }

    @Test
    fun engineKindsReachGodot() {
        val godot = Godot()
        val host = object : GodotHost {
            override fun onGodotForceQuit(godot: Godot) {}

            override fun onGodotMainLoopStarted() {}
        }
        run(godot, 15, host)
        assertSame(host, godot.host)
        // Kind 16 takes the permission names as target and their results as argument, and each
        // pair must land, keyed by name, in the map on the Godot class.
        run(arrayOf("android.permission.RECORD_AUDIO"), 16, intArrayOf(0))
        assertEquals(mapOf("android.permission.RECORD_AUDIO" to 0), Godot.permissionResults)
        // Kind 17 must add the text to the engine's messages list, with the engine itself as the
        // target.
        run(godot, 17, "resume")
        assertEquals(listOf("resume"), godot.messages)
    }

    @Test
    fun typefaceBitmapAndDownloadKinds() {
        val renderer = I2.f_2()
        // Kinds 27 and 28 must store the exact typeface and bitmap objects they are given.
        run(renderer, 27, Typeface.MONOSPACE)
        assertSame(Typeface.MONOSPACE, renderer.typeface)
        val image = t3.z_2()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        run(image, 28, bitmap)
        assertSame(bitmap, image.bitmap)
        val downloads = v2.k_2()
        val job = w2.c_2()
        // The job is stored under key before kind 29 runs, so the j_2("key") argument must find
        // and stop that very job.
        downloads.b.d["key"] = job
        run(v2.q_2(v2.q_2.Holder(downloads)), 29, v2.j_2("key"))
        assertTrue(job.isStopped)
    }
}

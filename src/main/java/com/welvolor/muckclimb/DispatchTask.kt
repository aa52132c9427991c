/*
 * Runs one deferred action chosen by an integer kind, so a single Runnable class can be handed to
 * executors or handlers for many unrelated callers. Each branch casts target and argument to the
 * types that kind expects and throws ClassCastException when the pair does not match. The branches
 * cover ad SDK setup and display, Godot engine calls, network type detection, player state
 * updates, metrics reporting and listener callbacks. The class holds no state beyond its three
 * constructor values, so every run of the same task repeats the same action.
 */
package com.welvolor.muckclimb

import B2.E_2

import H2.D_2

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioManager
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout

import g2.K_2
import g2.L_2

import holder.ValueHolder

import io.bidmachine.AdRequest
import io.bidmachine.Debugger
import io.bidmachine.DeviceInfo
import io.bidmachine.IabKeys
import io.bidmachine.NetworkRegistry
import io.bidmachine.PendingTasksRunner
import io.bidmachine.RequestBuilderInitTask
import io.bidmachine.SdkCore
import io.bidmachine.SdkExecutor
import io.bidmachine.SessionManager
import io.bidmachine.protobuf.InitRequest
import io.bidmachine.protobuf.RequestExtension

import j4.p_2

import java.util.Arrays

import l2.l_2
import l2.n_2

import n6.u_2

import org.bidon.sdk.ads.banner.BannerManager
import org.bidon.sdk.ads.banner.`BannerManager$showAd$1$1`
import org.bidon.sdk.ads.banner.`BannerManager$showAd$1$2`
import org.bidon.sdk.ads.banner.BannerView
import org.bidon.sdk.ads.banner.render.AdRendererImpl
import org.bidon.sdk.ads.interstitial.InterstitialImpl
import org.bidon.sdk.ads.rewarded.RewardedImpl
import org.bidon.sdk.config.BidonError
import org.godotengine.godot.Godot
import org.godotengine.godot.GodotHost

import p2.A_2
import p2.Y_2
import p2.c0
import p2.f_2
import p2.s_2

import q2.i_2

import r2.y_2

import v2.j_2
import v2.q_2

/** Deferred call selected by [kind], applied to [target] and [argument]. */
class DispatchTask(
    val target: Any?,
    val kind: Int,
    val argument: Any?,
) : Runnable {
    override fun run() {
        // Kinds 0 to 28 have their own branches; any other value, negatives included, takes the
        // final else branch.
        when (kind) {
            0 -> MuckClimbAppodealPlugin.deliverMessage(target as MuckClimbAppodealPlugin, argument as String)
            1 -> AdRequest.fillRequestExtension(target as SdkCore, argument as RequestExtension.Builder)
            2 -> SessionManager.startSession(target as SessionManager, argument as Context)
            3 -> {
                // BidMachine SDK initialization
                val init = target as SdkCore
                val context = argument as Context
                // A Throwable from any step skips all later steps, and the outer catch logs it
                // instead of letting it propagate.
                try {
                    Debugger.setup(context)
                    // The application context is stored so the long-lived SDK core does not keep
                    // the caller's context, which may be an Activity, alive.
                    init.context = context.applicationContext
                    init.privacyManager.storage = ValueHolder(PreferenceManager.getDefaultSharedPreferences(context))
                    val cacheManager = init.cacheManager
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    // The listener is registered first and each key is then read once, so current
                    // values are loaded and later changes are tracked too.
                    prefs.registerOnSharedPreferenceChangeListener(cacheManager.preferenceListener)
                    val keys = IabKeys.all
                    // Only the first seven entries of IabKeys.all are read; a shorter array throws
                    // here, and the outer catch absorbs it.
                    for (index in 0 until 7) {
                        cacheManager.updateValue(prefs, keys[index])
                    }
                    val builder = init.requestBuilder
                    // compareAndSet lets the preparation task be submitted at most once, even if
                    // this branch runs again or runs concurrently.
                    if (builder.preparationSubmitted.compareAndSet(false, true)) {
                        val executor = SdkExecutor.get()
                        val task = RequestBuilderInitTask(builder, context, 1)
                        try {
                            executor.a.execute(task)
                        } catch (throwable: Throwable) {
                        }
                    }
                    val eventTracker = init.eventTracker
                    eventTracker.execute(PendingTasksRunner(eventTracker.pending, 0))
                    // A value of 0 means the launch time is not yet loaded. The stored value is
                    // read, and if that is also 0, the current time T is saved, so every later
                    // launch reads back T.
                    if (init.firstAppLaunchTime == 0L) {
                        val sharedPrefs = j2.c_2.a(context)
                        var firstLaunch = p_2.C(sharedPrefs, "first_app_launch_ms", 0L)
                        if (firstLaunch == 0L) {
                            firstLaunch = System.currentTimeMillis()
                            p_2.J(sharedPrefs, "first_app_launch_ms", firstLaunch)
                        }
                        init.firstAppLaunchTime = firstLaunch
                    }
                    init.installInfoProvider.initialize(context)
                    NetworkRegistry.registerCoreNetworks()
                    NetworkRegistry.initializeNetworksAsync(context, null)
                    // Init is reported finished only after the networks are registered and their
                    // async initialization has been started.
                    init.notifyInitFinished()
                    init.eventTracker.start()
                    Q1.a_2.c("BidMachine", "Init Kt")
                    u_2.s(L_2.a_4, null, null, K_2(2, null), 3)
                } catch (throwable: Throwable) {
                    Q1.a_2.i(throwable)
                }
            }
            4 -> {
                val host = target as DeviceInfo
                val model = host.getModel()
                val params = argument as InitRequest.Builder
                // The model and hardware version are each copied into the request only when they
                // are non-null, so absent values leave the builder fields unset.
                if (model != null) {
                    params.setModel(model)
                }
                val hwv = host.getHWV()
                if (hwv != null) {
                    params.setHwv(hwv)
                }
            }
            5 -> {
                // The AudioManager is stored in the static field before b() is called on the
                // argument.
                j2.c_2.b = (target as Context).getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                (argument as J2.L_2).b()
            }
            6 -> {
                val executor = target as j4.d_2
                val task = argument
                try {
                    // Any Throwable from execute, such as a rejection, is dropped, and the task
                    // then simply does not run.
                    executor.execute(task)
                } catch (throwable: Throwable) {
                }
            }
            7 -> {
                val holder = target as B5.d_2
                val value = argument
                // The listener calls run only when the value actually changes. For example, going
                // from 3 to 5 calls C1 and then s1 and e with i = 5, while storing 5 again only
                // reassigns e.
                val previous = holder.e
                holder.e = value
                if (previous != value) {
                    val listener = holder.d as s_2
                    previous as Int
                    val i = value as Int
                    listener.a.C1()
                    listener.a.s1(1, 10, i)
                    listener.a.s1(2, 10, i)
                    listener.a.m.e(21, h4.b_2(i, 2))
                }
            }
            8 -> {
                val nc = target as n_2
                // Registers a receiver for the connectivity-change broadcast on the argument
                // context; the receiver is built around the same n_2 instance.
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                val receiver = D3.o_2(nc, 1)
                (argument as Context).registerReceiver(receiver, filter)
            }
            9 -> {
                // Maps the active connection to a network type code.
                val nc = (target as D3.o_2).b as n_2
                val ctx = argument as Context
                val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkType = run lookup@{
                    // Yields 0 when the service is missing or access is denied, and 1 when there
                    // is no connected network.
                    if (cm == null) {
                        return@lookup 0
                    }
                    val ni = try {
                        cm.getActiveNetworkInfo()
                    } catch (e: SecurityException) {
                        return@lookup 0
                    }
                    if (ni == null || !ni.isConnected()) {
                        1
                    } else {
                        // Trace: type 0 with subtype 13 gives 5, subtype 1 gives 3, and an
                        // unlisted subtype gives 6; type 1 gives 2, type 9 gives 7, and any
                        // unlisted type gives 8.
                        when (ni.getType()) {
                            0, 4, 5 -> when (ni.getSubtype()) {
                                1, 2 -> 3
                                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                13 -> 5
                                18 -> 2
                                // Subtype 20 yields 9 only when l2.u_2.a is at least API 29 (Q);
                                // otherwise it yields 0.
                                20 -> if (l2.u_2.a >= Build.VERSION_CODES.Q) 9 else 0
                                else -> 6
                            }
                            1 -> 2
                            6 -> 5
                            9 -> 7
                            else -> 8
                        }
                    }
                }

                // Only code 5 on API 31 (S) or newer goes through a telephony callback; every
                // other code is reported directly, and a RuntimeException on that path still
                // reports 5.
                if (l2.u_2.a < Build.VERSION_CODES.S || networkType != 5) {
                    nc.c(networkType)
                } else {
                    try {
                        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val callback = l_2(nc)
                        tm.registerTelephonyCallback(nc.a, callback)
                        tm.unregisterTelephonyCallback(callback)
                    } catch (ignored: RuntimeException) {
                        nc.c(5)
                    }
                }
            }
            // Kinds 10 to 17 only forward the cast target and argument to a static helper of the
            // named ad or Godot class.
            10 -> {
                `BannerManager$showAd$1$1`.b(target as BannerManager, argument as BidonError)
            }
            11 -> {
                `BannerManager$showAd$1$2`.a(target as BannerView, argument as BannerManager)
            }
            12 -> {
                AdRendererImpl.d(target as FrameLayout, argument as View)
            }
            13 -> {
                InterstitialImpl.b(target as InterstitialImpl, argument as Activity)
            }
            14 -> {
                RewardedImpl.a(target as RewardedImpl, argument as Activity)
            }
            15 -> Godot.f(target as Godot, argument as GodotHost)
            16 -> Godot.A(target as Array<String>, argument as IntArray)
            17 -> Godot.y(target as Godot, argument as String)
            18 -> {
                val player = target as A_2
                val update = argument as androidx.recyclerview.widget.s_2
                // player.I counts pending operations. The update below is applied only once it
                // drops to 0.
                player.I -= update.c
                // Only updates flagged by update.d replace player.J and mark player.K for the
                // discontinuity check.
                if (update.d) {
                    player.J = update.e
                    player.K = true
                }
                if (player.I == 0) {
                    val playbackInfo = update.f as Y_2
                    val timeline = playbackInfo.a
                    if (!player.h0.a.p() && timeline.p()) {
                        player.i0 = -1
                        player.j0 = 0L
                    }
                    if (!timeline.p()) {
                        val values = Arrays.asList(*(timeline as c0).h)
                        // Values are copied pairwise into player.p, so both counts must match.
                        l2.a_2.i(values.size == player.p.size)
                        for (i in values.indices) {
                            player.p.get(i).b = values.get(i)
                        }
                    }
                    // This value is passed to A1 unchanged whenever no position discontinuity is
                    // found.
                    var discontinuityPosition = -9223372036854775807L
                    val positionDiscontinuity = if (!player.K) false else {
                        // A discontinuity needs player.K set and either b or d differing from
                        // player.h0.
                        playbackInfo.b != player.h0.b || playbackInfo.d != player.h0.s
                    }
                    if (positionDiscontinuity) {
                        // When timeline.p() or playbackInfo.b.b() is true, the raw d is used
                        // without adding a period offset.
                        if (timeline.p() || playbackInfo.b.b()) {
                            discontinuityPosition = playbackInfo.d
                        } else {
                            val periodUid = playbackInfo.b.a
                            timeline.g(periodUid, player.o)
                            // timeline.g fills player.o for the period uid, and its e offset is
                            // added to playbackInfo.d.
                            discontinuityPosition = playbackInfo.d + player.o.e
                        }
                    }
                    // K is cleared before A1 so the next batch of updates starts without a pending
                    // discontinuity flag.
                    player.K = false
                    player.A1(playbackInfo, 1, positionDiscontinuity, player.J, discontinuityPosition, -1, false)
                }
            }
            19 -> {
                val message = argument as p2.b0_2
                try {
                    // The empty synchronized block waits for any thread holding the message's lock
                    // and makes that thread's writes visible here before delivery.
                    synchronized(message) {}
                    try {
                        message.a.d(message.c, message.d)
                    } finally {
                        // The finally block runs a(true) even when d throws, so the message is
                        // marked on both paths.
                        message.a(true)
                    }
                } catch (e: p2.n_2) {
                    // A p2.n_2 is logged and rethrown wrapped in a RuntimeException; other
                    // exceptions pass through unwrapped.
                    l2.a_2.o("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            // Kinds 20 to 24 each forward one event to the matching report method on the d field
            // of i_2.
            20 -> {
                (target as i_2).d.reportNetworkEvent(argument as NetworkEvent)
            }
            21 -> {
                (target as i_2).d.reportPlaybackMetrics(argument as PlaybackMetrics)
            }
            22 -> {
                (target as i_2).d.reportTrackChangeEvent(argument as TrackChangeEvent)
            }
            23 -> {
                (target as i_2).d.reportPlaybackStateEvent(argument as PlaybackStateEvent)
            }
            24 -> {
                (target as i_2).d.reportPlaybackErrorEvent(argument as PlaybackErrorEvent)
            }
            25 -> {
                val listener = target as D_2
                val source = argument as f_2
                // As in kind 19, the empty lock on the source orders this thread after any thread
                // holding it before the collector is called.
                synchronized(source) {}
                val player = listener.b
                val collector = player.a.s
                collector.N(collector.J(collector.d.f as E_2), 1013, q2.b_2(8))
            }
            26 -> {
                val size = argument as J2.c_2
                val dispatcher = ((target as y_2).a as r2.z_2).D0
                // The size update is posted only when the dispatcher has a handler; without one it
                // is dropped.
                val handler: Handler? = dispatcher.a
                if (handler != null) {
                    handler.post(r2.f_2(dispatcher, size, 9))
                }
            }
            // Kinds 27 and 28 pass the Typeface or Bitmap straight to the target.
            27 -> {
                (target as I2.f_2).o(argument as Typeface)
            }
            28 -> {
                t3.z_2.a(target as t3.z_2, argument as Bitmap)
            }
            else -> {
                // Looks up the entry keyed by job.m in the map reached through holder.a and calls
                // c(true) on it.
                val holder = (target as q_2).c
                val job = argument as j_2
                ((holder.a as v2.k_2).b.d.get(job.m) as w2.c_2).c(true)
            }
        }
    }
}

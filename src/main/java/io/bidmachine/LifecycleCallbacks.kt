/*
 * Each activity start calls startSession on the shared SessionManager, with that activity as the
 * context. Whether the id changes is left to the manager's reset interval, so frequent starts can
 * keep one session. The other callbacks do nothing.
 */
package io.bidmachine

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts false; as an AtomicBoolean it lets exactly one caller win compareAndSet(false, true),
 * however many threads try.
 */
object ActivityLifecycleTracker {
    @JvmField
    val registered = AtomicBoolean(false)
}

/** Starts the app's session whenever one of its activities starts. */
class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        SessionManager.startSession(SessionManager.get(), activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

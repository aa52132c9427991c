/*
 * A single shared SessionManager keeps the current session id. The first startSession only stamps
 * the start time and keeps the id made at construction; a later start renews the id only when it
 * comes at least the reset interval after that stamp. A reset interval of 0 never renews.
 * elapsedRealtime counts time asleep and ignores wall-clock changes.
 */
package io.bidmachine

import android.content.Context
import android.os.SystemClock

import java.util.UUID

/** The app's ad session: a new id once [resetAfterSeconds] have passed since the session started. */
class SessionManager {

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun get(): SessionManager = instance

        /** Starts the session for the app; a session older than the reset interval is replaced. */
        @JvmStatic
        fun startSession(manager: SessionManager, context: Context) {
            val now = SystemClock.elapsedRealtime()
            val resetAfterMs = manager.resetAfterSeconds * 1000L
            // With 60 s, the first start stamps t. A start at t+30 s has 30000 < 60000 ms, so it
            // keeps the id and does not restamp. A start at t+61 s has 61000 >= 60000 ms, so the
            // id is renewed and t+61 s becomes the stamp.
            if (manager.startedAt == 0L || resetAfterMs > 0 && now - manager.startedAt >= resetAfterMs) {
                if (manager.startedAt != 0L) manager.sessionId = UUID.randomUUID().toString()
                manager.startedAt = now
            }
        }
    }

    @Volatile
    var sessionId: String = UUID.randomUUID().toString()
        private set
    private var startedAt = 0L
    private var resetAfterSeconds = 0

    fun setSessionResetAfter(seconds: Int) {
        resetAfterSeconds = seconds
    }
}

/*
 * Keeps the BMIFV and its session counts in the SDK's preferences file. obtainBMIFV serves the
 * stored value and counts a session against it. generateBMIFV makes a random UUID and restarts the
 * count when no value is stored or a positive TTL runs out. Writes use apply, which updates the
 * in-memory values at once, so the next read sees each write.
 */
package io.bidmachine

import android.content.Context

import java.util.UUID

import prefs.PreferenceUtils
import storage.SdkPreferences

/**
 * The BMIFV, the SDK's identifier for the app's vendor, and its time to live in sessions: a value
 * lasts as many sessions as the TTL gives, then a new one is generated. A TTL of 0 never expires.
 */
object BidMachineSharedPreferenceKt {
    private const val BMIFV = "bmifv"
    private const val REMAINING = "bmifv_ttl_sessions_remaining"
    private const val LAST_TTL = "bmifv_ttl_sessions_last"

    /** The stored BMIFV for this session, counting the session against its TTL. */
    @JvmStatic
    fun obtainBMIFV(context: Context, ttlSessions: Int): String {
        val stored = PreferenceUtils.getString(SdkPreferences.get(context), BMIFV, null)
        // && binds tighter than ||, so the count is lowered only when a value exists and the TTL
        // is positive; a TTL of 0 or less keeps the value and leaves the count alone. With TTL 3,
        // generate sets 3, the next two obtains lower it to 2 and 1 and keep the value, and the
        // third reaches 0 and generates anew.
        if (stored == null || ttlSessions > 0 && decreaseBMIFVTtlSessionCountRemaining(context, 1) <= 0) {
            return generateBMIFV(context, ttlSessions)
        }
        return stored
    }

    @JvmStatic
    fun generateBMIFV(context: Context, ttlSessions: Int): String {
        val value = UUID.randomUUID().toString()
        PreferenceUtils.putString(SdkPreferences.get(context), BMIFV, value)
        // Every new value restarts its countdown at the TTL it was generated with.
        setBMIFVTtlSessionCountRemaining(context, ttlSessions)
        return value
    }

    @JvmStatic
    fun getBMIFVTtlSessionCountRemaining(context: Context): Int =
        PreferenceUtils.getInt(SdkPreferences.get(context), REMAINING, 0)

    @JvmStatic
    fun setBMIFVTtlSessionCountRemaining(context: Context, count: Int) {
        PreferenceUtils.putInt(SdkPreferences.get(context), REMAINING, count)
    }

    /**
     * Returns the sum it has just written; lowering the count past 0 gives a negative count, which
     * obtain treats like 0.
     */
    @JvmStatic
    fun increaseBMIFVTtlSessionCountRemaining(context: Context, by: Int): Int =
        (getBMIFVTtlSessionCountRemaining(context) + by).also { setBMIFVTtlSessionCountRemaining(context, it) }

    @JvmStatic
    fun decreaseBMIFVTtlSessionCountRemaining(context: Context, by: Int): Int =
        increaseBMIFVTtlSessionCountRemaining(context, -by)

    @JvmStatic
    fun setLastBMIFVTtlSessionCount(context: Context, count: Int) {
        PreferenceUtils.putInt(SdkPreferences.get(context), LAST_TTL, count)
    }
}

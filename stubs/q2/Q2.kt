// Stand-ins for the media player's shrunk analytics classes in q2: metrics session holder, events and collector.
package q2

import android.media.metrics.PlaybackSession
import android.os.SystemClock

import B2.E_2

class i_2(@JvmField val d: PlaybackSession)

data class b_2(val a: Int)

/** Sends analytics events for the media period that [d] tracks; keeps each event sent. */
class c_2 {
    class Tracker {
        /** The current media period. */
        @JvmField
        var f: Any? = null
    }

    @JvmField
    val d = Tracker()

    val sent = ArrayList<List<Any?>>()

    /** The event time for [period]. */
    fun J(period: E_2?): Any = listOf(SystemClock.elapsedRealtime(), period)

    fun N(eventTime: Any, event: Int, listenerEvent: Any?) {
        sent += listOf(eventTime, event, listenerEvent)
    }
}

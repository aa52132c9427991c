// Stand-ins for the media player's shrunk utilities in l2: network type observer, checks, log, SDK level, listener set.
package l2

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.util.Log

import java.util.concurrent.Executor

/** Keeps the network type last reported; [a] runs its callbacks. */
class n_2(@JvmField val a: Executor) {
    @Volatile
    var networkType = 0
        private set

    fun c(type: Int) {
        networkType = type
    }
}

/** Reports 5G for an LTE network that the display shows as 5G, else LTE. */
class l_2(private val observer: n_2) : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        val type = info.overrideNetworkType
        observer.c(if (type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) 10 else 5)
    }
}

object u_2 {
    @JvmField
    val a = Build.VERSION.SDK_INT
}

object a_2 {
    @JvmStatic
    fun i(expression: Boolean) {
        check(expression)
    }

    @JvmStatic
    fun o(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}

/** The player's listeners: keeps each event sent to them. */
class m_2 {
    val sent = ArrayList<List<Any?>>()

    fun e(event: Int, listenerEvent: Any?) {
        sent += listOf(event, listenerEvent)
    }
}

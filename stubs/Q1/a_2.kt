// Stand-in for a shrunk logger in Q1: writes to the Android log.
package Q1

import android.util.Log

object a_2 {
    @JvmStatic
    fun c(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(throwable: Throwable) {
        Log.e("BidMachine", throwable.toString(), throwable)
    }
}

/*
 * Has the listener type that Logger expects, and writes each line at debug level under the tag
 * BidMachine.
 */
package io.bidmachine

import android.util.Log

/** Writes the SDK's log lines to the Android log. */
class SdkLogListener(val kind: Int) : (String) -> Unit {
    override fun invoke(message: String) {
        Log.d("BidMachine", message)
    }
}

/*
 * Drops every line until configure(true) turns the switch on, then passes each line to the
 * listener if one is installed. log first turns a throwable into its stack-trace text, and Printer
 * puts a tag and a colon before the line.
 */
package common

import android.util.Log

/** The SDK's log: lines reach [listener] while [config] has it on. */
object Logger {
    @Volatile
    @JvmStatic
    var listener: ((String) -> Unit)? = null

    @Volatile
    @JvmStatic
    var config = false
        private set

    @JvmField
    val printer = Printer()

    @JvmStatic
    fun configure(enabled: Boolean) {
        config = enabled
    }

    @JvmStatic
    fun d(message: String) {
        if (config) listener?.invoke(message)
    }

    @JvmStatic
    fun log(throwable: Throwable) {
        d(Log.getStackTraceString(throwable))
    }

    class Printer {
        fun log(tag: String, message: () -> String) {
            d("$tag: ${message()}")
        }
    }
}

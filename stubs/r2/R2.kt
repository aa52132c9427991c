// Stand-ins for shrunk classes in r2: the splash screen installer and the video renderer's event dispatch.
package r2

import android.app.Activity
import android.os.Handler

/** Made with [a]; for an activity, [r] installs the splash screen. */
open class y_2(@JvmField val a: Any) {
    /** The splash screen gives way to the activity's own theme. */
    open fun r() {
        (a as Activity).setTheme(android.R.style.Theme_DeviceDefault_NoActionBar)
    }
}

/** The video renderer, with [D0] dispatching its events. */
class z_2(@JvmField val D0: Dispatcher) {
    /** Hands events on through [a]; the last video size reported is kept. */
    class Dispatcher(@JvmField val a: Handler?) {
        @Volatile
        var videoSize: Any? = null
    }
}

/** Reports [value] to [dispatcher]; [kind] 9 is the video size. */
class f_2(private val dispatcher: z_2.Dispatcher, private val value: Any?, val kind: Int) : Runnable {
    override fun run() {
        dispatcher.videoSize = value
    }
}

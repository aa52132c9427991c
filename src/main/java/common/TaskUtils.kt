/*
 * Helpers that run a context-taking task only when a context exists, and that queue a block on the
 * main thread.
 */
package common

import android.content.Context
import android.os.Handler
import android.os.Looper

import io.bidmachine.Executable

object TaskUtils {

    /** Runs [task] with [context]; without a context there is nothing to run it with. */
    @JvmStatic
    fun executeWithContext(context: Context?, task: Executable<Context>) {
        if (context != null) task.execute(context)
    }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        // post always queues the block, so even a caller already on the main thread sees it run
        // later, not inline.
        Handler(Looper.getMainLooper()).post(block)
    }
}

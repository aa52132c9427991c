/*
 * Holds work back until start: before it, execute queues tasks in pending; after it, execute hands
 * them straight to the SDK executor. start sets the flag first, so the PendingTasksRunner it then
 * passes through execute goes to the executor rather than into the queue it drains.
 */
package io.bidmachine

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/** Runs tracking work on the SDK executor once started; work handed in before that waits in [pending]. */
class EventTracker {
    @JvmField
    val pending: Queue<Runnable> = ConcurrentLinkedQueue()

    @Volatile
    var started = false
        private set

    fun execute(task: Runnable) {
        if (started) SdkExecutor.get().a.execute(task) else pending.add(task)
    }

    fun start() {
        started = true
        execute(PendingTasksRunner(pending, 0))
    }
}

/** Runs and removes each task waiting in [queue]. */
class PendingTasksRunner(private val queue: Queue<Runnable>, val kind: Int) : Runnable {
    override fun run() {
        // poll removes each task as it takes it, so each task runs once, and the first null ends
        // the loop.
        while (true) (queue.poll() ?: return).run()
    }
}

package io.bidmachine

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/** Runs tracking work on the SDK executor once started; work handed in before that waits in [c]. */
class EventTracker {
    @JvmField
    val c: Queue<Runnable> = ConcurrentLinkedQueue()

    @Volatile
    var started = false
        private set

    fun a(task: Runnable) {
        if (started) C0_2.a().a.execute(task) else c.add(task)
    }

    fun c() {
        started = true
        a(I0(c, 0))
    }
}

/** Runs and removes each task waiting in [queue]. */
class I0(private val queue: Queue<Runnable>, val kind: Int) : Runnable {
    override fun run() {
        while (true) (queue.poll() ?: return).run()
    }
}

// Stand-in for a shrunk coroutine launcher in n6: runs the block in the scope.
package n6

import java.util.concurrent.Executor

object u_2 {
    @JvmStatic
    fun s(scope: Executor, context: Any?, start: Any?, block: Runnable, mask: Int) {
        scope.execute(block)
    }
}

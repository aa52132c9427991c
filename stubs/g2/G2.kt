// Stand-ins for shrunk coroutine parts in g2: the SDK's scope and a launched block, whose body is not known.
package g2

import java.util.concurrent.Executor

object L_2 {
    @JvmField
    val a_4 = Executor { it.run() }
}

class K_2(val kind: Int, val argument: Any?) : Runnable {
    override fun run() {}
}

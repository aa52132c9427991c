// Stand-ins for the media player's shrunk classes in p2: they hold state and keep the calls they get.
package p2

import i2.R_2
import i2.S_2
import i2.T_2

/** The player: pending operations [I], discontinuity reason [J] and flag [K], playback info [h0]. */
class A_2(@JvmField var h0: Y_2) {
    @JvmField
    var I = 0

    @JvmField
    var J = 0

    @JvmField
    var K = false

    @JvmField
    var i0 = 0

    @JvmField
    var j0 = 0L

    /** The media source holders, one for each child timeline. */
    @JvmField
    val p = ArrayList<z_2>()

    @JvmField
    val o = R_2()

    @JvmField
    val m = l2.m_2()

    /** The analytics collector. */
    @JvmField
    val s = q2.c_2()

    val calls = ArrayList<List<Any?>>()

    fun C1() {
        calls += listOf("C1")
    }

    fun s1(vararg args: Any?) {
        calls += listOf("s1", *args)
    }

    fun A1(vararg args: Any?) {
        calls += listOf("A1", *args)
    }
}

class s_2(@JvmField val a: A_2)

/** Playback info: timeline [a], period id [b], discontinuity start position [d], position [s]. */
class Y_2(@JvmField val a: T_2, @JvmField val b: S_2, @JvmField val d: Long, @JvmField val s: Long)

/** A playlist's timeline, made of its children [h]. */
class c0(@JvmField val h: Array<T_2>) : T_2(h.fold(emptyMap()) { periods, child -> periods + child.periods })

class z_2 {
    @JvmField
    var b: T_2? = null
}

class f_2

/** A message for target [a]: type [c], payload [d]. */
class b0_2(@JvmField val a: Target, @JvmField val c: Int, @JvmField val d: Any?) {
    fun interface Target {
        fun d(type: Int, payload: Any?)
    }

    @Volatile
    var isProcessed = false
        private set

    fun a(processed: Boolean) {
        isProcessed = processed
    }
}

class n_2(message: String) : Exception(message)

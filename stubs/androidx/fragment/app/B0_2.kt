// Stand-in for a shrunk int-enum helper in androidx.fragment.app: its values are 1..n.
package androidx.fragment.app

object B0_2 {
    /** The values 1..[count]. */
    @JvmStatic
    fun f(count: Int) = IntArray(count) { it + 1 }

    /** The ordinal of [value]. */
    @JvmStatic
    fun c(value: Int) = value - 1
}

// Stand-ins for shrunk media classes in J2: a condition that is opened once, and a video size.
package J2

class L_2 {
    @Volatile
    var isOpen = false
        private set

    fun b() {
        isOpen = true
    }
}

class c_2(@JvmField val a: Int, @JvmField val b: Int)

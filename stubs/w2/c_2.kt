// Stand-in for a shrunk download job in w2: stopped once told to.
package w2

class c_2 {
    @Volatile
    var isStopped = false
        private set

    fun c(released: Boolean) {
        isStopped = true
    }
}

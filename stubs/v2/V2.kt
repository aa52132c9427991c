// Stand-ins for the media player's shrunk download classes in v2.
package v2

/** The download service: [Holder.a] is its download manager. */
class q_2(@JvmField val c: Holder) {
    class Holder(@JvmField val a: Any?)
}

/** The download manager: its jobs, kept by download key in [Jobs.d]. */
class k_2 {
    class Jobs {
        @JvmField
        val d = HashMap<String, Any>()
    }

    @JvmField
    val b = Jobs()
}

/** A download, by key [m]. */
class j_2(@JvmField val m: String)

// Stand-ins for the media player's timeline classes in i2, under shrunk names.
package i2

/** A timeline: each period's uid with its offset in the window. */
open class T_2(@JvmField val periods: Map<Any?, Long> = emptyMap()) {
    fun p() = periods.isEmpty()

    fun g(uid: Any?, period: R_2): R_2 = period.apply { e = periods.getValue(uid) }
}

/** A period: [e] its offset in the window. */
class R_2 {
    @JvmField
    var e = 0L
}

/** A period id: [a] the period's uid, [adGroup] the ad it plays or -1 for content. */
data class S_2(@JvmField val a: Any?, val adGroup: Int = -1) {
    fun b() = adGroup >= 0
}

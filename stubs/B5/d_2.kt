// Stand-in for a shrunk media holder in B5: the audio session id [e] and its listener [d].
package B5

class d_2(@JvmField val d: Any?) {
    @JvmField
    var e: Any? = 0
}

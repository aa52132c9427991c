// Stand-in for a shrunk media listener event in h4: [a] the value, [b] the kind of event.
package h4

data class b_2(val a: Int, val b: Int)

// Stand-in for a shrunk media listener in H2, holding the player [b].
package H2

class D_2(@JvmField val b: p2.s_2)

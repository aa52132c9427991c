// Stand-in for the media player's shrunk media period id in B2.
package B2

class E_2(val uid: Any?)

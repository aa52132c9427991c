// Stand-in for a shrunk executor holder in G4.
package G4

import java.util.concurrent.Executor

class a_2(@JvmField val a: Executor)

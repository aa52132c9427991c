// Stand-in for a shrunk connectivity receiver in D3: on each change it looks the network type up for observer [b].
package D3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.welvolor.muckclimb.DispatchTask

class o_2(@JvmField val b: Any?, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DispatchTask(this, 9, context).run()
    }
}

// Stand-in for the ad service's banner renderer: puts the ad's view into its frame.
package org.bidon.sdk.ads.banner.render

import android.view.View
import android.widget.FrameLayout

object AdRendererImpl {
    @JvmStatic
    fun d(frame: FrameLayout, view: View) {
        frame.removeAllViews()
        frame.addView(view)
    }
}

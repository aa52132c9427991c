// Stand-in for the ad service's interstitial ad: keeps the activity it is shown on.
package org.bidon.sdk.ads.interstitial

import android.app.Activity

class InterstitialImpl {
    var shownOn: Activity? = null
        private set

    companion object {
        @JvmStatic
        fun b(impl: InterstitialImpl, activity: Activity) {
            impl.shownOn = activity
        }
    }
}

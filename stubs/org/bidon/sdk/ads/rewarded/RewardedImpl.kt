// Stand-in for the ad service's rewarded ad: keeps the activity it is shown on.
package org.bidon.sdk.ads.rewarded

import android.app.Activity

class RewardedImpl {
    var shownOn: Activity? = null
        private set

    companion object {
        @JvmStatic
        fun a(impl: RewardedImpl, activity: Activity) {
            impl.shownOn = activity
        }
    }
}

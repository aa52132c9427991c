// Stand-in for the ad service's banner: keeps what it is told, so that a run can read it back.
package org.bidon.sdk.ads.banner

import android.content.Context
import android.widget.FrameLayout

import org.bidon.sdk.config.BidonError

class BannerManager {
    var showError: BidonError? = null
    var shownView: BannerView? = null
}

class BannerView(context: Context) : FrameLayout(context)

object `BannerManager$showAd$1$1` {
    @JvmStatic
    fun b(manager: BannerManager, error: BidonError) {
        manager.showError = error
    }
}

object `BannerManager$showAd$1$2` {
    @JvmStatic
    fun a(view: BannerView, manager: BannerManager) {
        manager.shownView = view
    }
}

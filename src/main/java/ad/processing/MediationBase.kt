/*
 * Wraps an ad for mediation and, on load, hands the ad's native asset to the mediation listener.
 * The Builder collects settings through properties or setters, but MediationBase reads only
 * adContainer and mediationListener. Construction throws NullPointerException if either is unset.
 */
package ad.processing

import android.content.Context
import com.greedygame.core.AppConfig
import units.UnitConfig

class MediationBase private constructor(builder: Builder) {
    private val ad = builder.adContainer!!.ad
    private val mediationListener = builder.mediationListener!!

    /**
     * Calls the listener synchronously on the caller's thread.
     */
    fun load() = mediationListener.processNativeAd(ad.nativeMediatedAsset)

    class Builder(val context: Context) {
        var adContainer: AdContainer? = null
        var appConfig: AppConfig? = null
        var basePath: String? = null
        var assetManager: AdAssetManager? = null
        var mediationListener: MediationListener? = null
        var listener: AdEventListener? = null
        var unitConfig: UnitConfig? = null

        fun adContainer(value: AdContainer) { adContainer = value }
        fun appConfig(value: AppConfig) { appConfig = value }
        fun basePath(value: String) { basePath = value }
        fun assetManager(value: AdAssetManager) { assetManager = value }
        fun mediationListener(value: MediationListener) { mediationListener = value }
        fun listener(value: AdEventListener) { listener = value }
        fun unitConfig(value: UnitConfig) { unitConfig = value }

        // adContainer must be set first, or the !! throws. For example, partner type "Native"
        // builds an instance, while "video" returns null.
        fun build() = if (AdType.from(adContainer!!.ad.partner) == null) null else MediationBase(this)
    }
}

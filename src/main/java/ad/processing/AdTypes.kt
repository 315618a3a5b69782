/*
 * Small types shared by the ad code: a wrapper around an Ad, two listener interfaces, the AdType
 * set with a case-insensitive lookup from a partner's type string, and a process-wide registry of
 * mediation bridges keyed by ad.
 */
package ad.processing

import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.network.model.responses.Partner

class AdContainer(val ad: Ad)

interface AdEventListener

interface MediationListener {
    fun processNativeAd(nativeMediatedAsset: NativeMediatedAsset)
}

enum class AdType {
    Native, NativeImage, NativeVideo, Banner, Interstitial;

    companion object {
        /**
         * Compares names ignoring case, so "banner" gives Banner. A null partner, a null type or
         * an unknown name gives null.
         */
        fun from(partner: Partner?) = entries.find { it.name.equals(partner?.type, true) }
    }
}

class AdBridgeRegistry {
    /**
     * Keyed by the Ad instance. Ad defines no equals, so lookups go by identity.
     */
    private val bridges = mutableMapOf<Ad, MediationBase?>()

    fun registerAdBridge(ad: Ad, bridge: MediationBase?) {
        bridges[ad] = bridge
    }

    companion object {
        val instance = AdBridgeRegistry()
    }
}

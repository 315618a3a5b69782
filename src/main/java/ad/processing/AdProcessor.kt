/*
 * Drives one ad to a ready or failed result. Callers set adContainer, campaignBasePath, success
 * and failure, then call createMediationBase, which builds and loads a partner unit with this
 * processor as mediation listener. Native partner ads return through processNativeAd, which caches
 * their images and then hands them to a template bridge with this processor as template listener.
 * Both paths end in notifySuccess or notifyFailure, which send a signal and then invoke the
 * matching callback.
 */
package ad.processing

import android.content.Context
import assets.CacheRequest
import assets.CacheResult
import assets.CacheStatus
import com.greedygame.core.AppConfig
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.signals.AdAvailableSignal
import com.greedygame.core.signals.AdInvalidSignal
import config.SdkConfig
import download.Downloader
import interfaces.TemplateListener
import units.UnitConfig
import utils.Logger

class AdProcessor private constructor(builder: AdProcessorBuilder) : TemplateListener, MediationListener {
    private val bridgeRegistry = AdBridgeRegistry.instance
    /**
     * Each builder field read with !! throws a NullPointerException during construction if it was
     * left unset, so build() fails before any ad work starts.
     */
    private val appConfig = builder.appConfig!!
    private val context = builder.context

    init {
        // Must be set on the builder, but is not kept here.
        builder.config!!
    }

    private var assetManager = builder.assetManager!!
    private var listener = builder.listener!!
    private val unitConfig = builder.unitConfig!!
    /**
     * These four must be assigned after build() and before createMediationBase or any callback,
     * since getAd and the notify methods read them and an unset one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var campaignBasePath: String
    lateinit var success: (AdContainer) -> Unit
    lateinit var failure: (String) -> Unit
    lateinit var adContainer: AdContainer

    private fun getAd() = adContainer.ad

    private fun notifySuccess(ad: Ad) {
        Logger.log("AdProcessor", "Ad processed: ${ad.sessionId}")
        // Missing ids become placeholder text so the signal can always be built; the signal is
        // sent before the success callback runs.
        val campaignId = ad.campaignId ?: "null_campaign_id"
        val sessionId = ad.sessionId ?: "null_session_id"
        AdAvailableSignalSender(
            AdAvailableSignal(
                campaignId = campaignId,
                session = sessionId
            )
        ).send()
        success(adContainer)
    }

    private fun notifyFailure(message: String) {
        // An empty message gives the signal the reason "Campaign Unavailable", but the failure
        // callback still receives the original, possibly empty, message.
        val reason = message.ifEmpty { "Campaign Unavailable" }
        Logger.log("AdProcessor", "[ERROR] ${getAd().sessionId} Ad processing error: $message")
        val campaignId = getAd().campaignId ?: "null"
        val sessionId = getAd().sessionId ?: "null"
        AdInvalidSignalSender(
            AdInvalidSignal(
                campaignId = campaignId,
                session = sessionId,
                reason = reason
            )
        ).send()
        failure(message)
    }

    override fun onAdReady() {
        notifySuccess(getAd())
    }

    override fun onValidationError(errorCodes: String) {
        notifyFailure(errorCodes)
    }

    override fun onError(error: String) {
        notifyFailure(error)
    }

    override fun processNativeAd(nativeMediatedAsset: NativeMediatedAsset) {
        // Only the three native types download assets first; any other partner type is reported
        // ready at once.
        when (AdType.from(getAd().partner)) {
            AdType.Native,
            AdType.NativeImage,
            AdType.NativeVideo -> {
                downloadNativeAssets(nativeMediatedAsset)
            }
            else -> notifySuccess(getAd())
        }
    }

    private fun downloadNativeAssets(nativeMediatedAsset: NativeMediatedAsset) {
        Logger.log("AdProcessor", "Downloading native assets for ${getAd().sessionId}")
        // Prepare the Assets to download before it will be processed.
        val assetUrls = mutableListOf<String>()
        // Null or empty URLs are skipped: an empty icon, a set image and a null cover give a
        // request with one URL, and an empty list is still passed to cacheAssets.
        nativeMediatedAsset.icon?.let { if (it.isNotEmpty()) assetUrls.add(it) }
        nativeMediatedAsset.image?.let { if (it.isNotEmpty()) assetUrls.add(it) }
        nativeMediatedAsset.cover?.let { if (it.isNotEmpty()) assetUrls.add(it) }
        val cacheRequest = CacheRequest(
            assetUrls,
            AppConfig.basePath,
            Downloader.Priority.IMMEDIATE
        )
        assetManager.cacheAssets(cacheRequest, object : AdAssetManager.CacheListener {
            override fun onCacheResult(cacheResModel: CacheResult) {
                Logger.log(
                    "AdProcessor",
                    if (cacheResModel.status == CacheStatus.SUCCESS) "Asset cache success ${getAd().sessionId}"
                    else "Asset cache failed: ${cacheResModel.message} ${getAd().sessionId}"
                )
                // The template step runs whatever the cache status, so a failed cache is only
                // logged.
                onNativeAssetsReady(this@AdProcessor, nativeMediatedAsset)
            }
        })
    }


    fun createMediationBase() {
        val placementId = getAd().partner?.placementId
        // A missing placement id fails the ad before any partner unit is built or registered.
        if (placementId.isNullOrEmpty()) {
            notifyFailure("Placment id is either empty or null")
            return
        }

        // Creates the partner unit for the ad's partner.
        val mediationBaseBuilder = MediationBase.Builder(context)
        mediationBaseBuilder.adContainer(adContainer)
        mediationBaseBuilder.appConfig(appConfig)
        mediationBaseBuilder.basePath(AppConfig.basePath)
        mediationBaseBuilder.assetManager(assetManager)
        mediationBaseBuilder.mediationListener(this)
        mediationBaseBuilder.listener(listener)
        mediationBaseBuilder.unitConfig(unitConfig)

        val abstractBase = mediationBaseBuilder.build()

        // build() may return null, hence the safe call on load; the result is registered against
        // the ad before loading either way.
        bridgeRegistry.registerAdBridge(getAd(), abstractBase)

        abstractBase?.load()
    }


    companion object {
        /**
         * Reads the processor's private context, asset manager and ad, and passes the processor as
         * template listener, whose onAdReady, onValidationError and onError lead to notifySuccess
         * or notifyFailure.
         */
        private fun onNativeAssetsReady(
            nativeAssetReadyListener: AdProcessor,
            nativeMediatedAsset: NativeMediatedAsset
        ) {
            Logger.log(
                "AdProcessor",
                "Processing Native Ads hashcode: ${nativeMediatedAsset.hashCode()} ${nativeAssetReadyListener.getAd().sessionId}"
            )

            val builder = TemplateManagerBridge.Builder(nativeAssetReadyListener.context)
            builder.assetManager(nativeAssetReadyListener.assetManager)
            builder.ad(nativeAssetReadyListener.getAd())
            builder.nativeMediatedAsset(nativeMediatedAsset)
            builder.templateListener(nativeAssetReadyListener)
            builder.campaignBasePath(nativeAssetReadyListener.campaignBasePath)
            //building a bridge
            val bridge = builder.build()

            // Fire prepare.
            bridge.prepare()
        }
    }

    /**
     * All five properties must be set before build(); only context is given at construction.
     */
    class AdProcessorBuilder(val context: Context) {
        var assetManager: AdAssetManager? = null
        var listener: AdEventListener? = null
        var appConfig: AppConfig? = null
        var config: SdkConfig? = null
        var unitConfig: UnitConfig? = null

        fun build() = AdProcessor(this)
    }
}

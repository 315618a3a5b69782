/*
 * Checks that a native ad can be rendered. It first makes sure the campaign folder exists. Then it
 * checks that each non-empty asset URL (icon, image, cover) already has a file in the
 * AdAssetManager. prepare runs synchronously and reports one of onError, onValidationError or
 * onAdReady to the template listener. The builder must supply assetManager, nativeMediatedAsset,
 * templateListener and campaignBasePath, or construction throws. Assets need to be cached before
 * prepare, since it only reads the cache as it stands.
 */
package ad.processing

import android.content.Context
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import interfaces.TemplateListener
import java.io.File

class TemplateManagerBridge private constructor(builder: Builder) {
    private val assetManager = builder.assetManager!!
    private val asset = builder.nativeMediatedAsset!!
    private val templateListener = builder.templateListener!!
    private val campaignBasePath = builder.campaignBasePath!!

    fun prepare() {
        // True when the path already is a directory or mkdirs creates it. A path beneath a regular
        // file fails both checks.
        if (!File(campaignBasePath).run { isDirectory || mkdirs() }) {
            templateListener.onError("Campaign folder can't be made: $campaignBasePath")
            return
        }
        // Null or empty URLs count as absent rather than missing. For example, a cached icon, an
        // uncached image and cover "" give "image". Names join in icon, image, cover order.
        val missing = mapOf("icon" to asset.icon, "image" to asset.image, "cover" to asset.cover)
            .filterValues { !it.isNullOrEmpty() && assetManager.getCachedFile(it) == null }.keys
        if (missing.isEmpty()) templateListener.onAdReady() else templateListener.onValidationError(missing.joinToString(","))
    }

    class Builder(val context: Context) {
        var assetManager: AdAssetManager? = null
        var ad: Ad? = null
        var nativeMediatedAsset: NativeMediatedAsset? = null
        var templateListener: TemplateListener? = null
        var campaignBasePath: String? = null

        fun assetManager(value: AdAssetManager) { assetManager = value }
        fun ad(value: Ad) { ad = value }
        fun nativeMediatedAsset(value: NativeMediatedAsset) { nativeMediatedAsset = value }
        fun templateListener(value: TemplateListener) { templateListener = value }
        fun campaignBasePath(value: String) { campaignBasePath = value }

        fun build() = TemplateManagerBridge(this)
    }
}

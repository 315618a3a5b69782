/*
 * Downloads the URLs of a request on a new background thread, saving each URL's body to a file
 * under the request path, named after the URL's hash code. Each saved file is remembered by its
 * URL. When the whole list is done, the listener gets one result. Until then, and for any URL that
 * failed, getCachedFile returns null.
 */
package ad.processing

import assets.CacheRequest
import assets.CacheResult
import assets.CacheStatus
import download.Downloader
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class AdAssetManager {
    /**
     * A ConcurrentHashMap, because the download thread writes to it while other threads may call
     * getCachedFile.
     */
    private val files = ConcurrentHashMap<String, File>()

    fun cacheAssets(request: CacheRequest, listener: CacheListener) {
        thread {
            // filter keeps only the URLs whose download or store threw. For example, three URLs
            // with one unreadable gives a FAILURE that names that one.
            val failed = request.urls.filter { url ->
                runCatching {
                    val file = File(request.path, url.hashCode().toString())
                    Downloader.download(url, file)
                    files[url] = file
                }.isFailure
            }
            // Runs on the worker thread once per request. An empty URL list reports SUCCESS.
            listener.onCacheResult(
                if (failed.isEmpty()) CacheResult(CacheStatus.SUCCESS, "")
                else CacheResult(CacheStatus.FAILURE, "Not cached: ${failed.joinToString()}")
            )
        }
    }

    fun getCachedFile(url: String) = files[url]

    interface CacheListener {
        fun onCacheResult(cacheResModel: CacheResult)
    }
}

/*
 * Value types for asset caching: a request made of URLs, a target folder and a priority, and a
 * result made of a status and a message.
 */
package assets

import download.Downloader

class CacheRequest(val urls: List<String>, val path: String, val priority: Downloader.Priority)

class CacheResult(val status: CacheStatus, val message: String)

enum class CacheStatus { SUCCESS, FAILURE }

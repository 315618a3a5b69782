/*
 * Reads a URL's whole body into memory and writes it to the file, replacing its content. Errors
 * propagate to the caller.
 */
package download

import java.io.File
import java.net.URL

object Downloader {
    enum class Priority { IMMEDIATE }

    fun download(url: String, file: File) = file.writeBytes(URL(url).readBytes())
}

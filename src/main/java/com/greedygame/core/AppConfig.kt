/*
 * Process-wide settings. Both must be assigned before they are read, or access throws.
 */
package com.greedygame.core

class AppConfig {
    companion object {
        lateinit var basePath: String
        lateinit var signalUrl: String
    }
}

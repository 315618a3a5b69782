/*
 * The three optional asset URLs of a native ad. Null or empty means that asset is absent.
 */
package com.greedygame.core.models.core

class NativeMediatedAsset(val icon: String?, val image: String?, val cover: String?)

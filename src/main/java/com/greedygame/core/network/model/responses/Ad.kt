/*
 * Response models for an ad: session and campaign ids, a partner whose type selects the AdType and
 * which carries a placement id, and the native asset URLs.
 */
package com.greedygame.core.network.model.responses

import com.greedygame.core.models.core.NativeMediatedAsset

class Ad(val sessionId: String?, val campaignId: String?, val partner: Partner?, val nativeMediatedAsset: NativeMediatedAsset)

class Partner(val type: String?, val placementId: String?)

/*
 * Plain data for the two signals: ad available, and ad invalid with a reason.
 */
package com.greedygame.core.signals

class AdAvailableSignal(val campaignId: String, val session: String)

class AdInvalidSignal(val campaignId: String, val session: String, val reason: String)

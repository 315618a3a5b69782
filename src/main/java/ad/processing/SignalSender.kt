/*
 * Posts a JSON body to AppConfig.signalUrl on a new thread. The two subclasses build that body
 * from an ad-available or ad-invalid signal. Any failure inside the thread, including reading
 * signalUrl before it is assigned, is caught and logged, never rethrown.
 */
package ad.processing

import com.greedygame.core.AppConfig
import com.greedygame.core.signals.AdAvailableSignal
import com.greedygame.core.signals.AdInvalidSignal
import org.json.JSONObject
import utils.Logger
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

open class SignalSender(private val body: JSONObject) {
    fun send() {
        thread {
            try {
                val connection = URL(AppConfig.signalUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                // Reading responseCode makes the request complete. Its value is only logged.
                Logger.log("SignalSender", "Signal sent: ${connection.responseCode}")
            } catch (e: Exception) {
                Logger.log("SignalSender", "[ERROR] Signal not sent: $e")
            }
        }
    }
}

/**
 * Keys are put in the order campaign_id, then session. The tests expect exactly
 * {"campaign_id":"c1","session":"s1"}.
 */
class AdAvailableSignalSender(signal: AdAvailableSignal) :
    SignalSender(JSONObject().put("campaign_id", signal.campaignId).put("session", signal.session))

/**
 * Same body as the available signal, plus the reason as a third key.
 */
class AdInvalidSignalSender(signal: AdInvalidSignal) :
    SignalSender(JSONObject().put("campaign_id", signal.campaignId).put("session", signal.session).put("reason", signal.reason))

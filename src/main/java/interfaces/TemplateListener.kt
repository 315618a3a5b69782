/*
 * Callbacks for template preparation: ready, a comma-joined list of missing asset names, or a
 * setup error.
 */
package interfaces

interface TemplateListener {
    fun onAdReady()
    fun onValidationError(errorCodes: String)
    fun onError(error: String)
}

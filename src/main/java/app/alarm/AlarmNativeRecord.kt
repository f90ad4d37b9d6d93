/*
 * Holds one stored native alarm as an immutable record. Each read of the auto-stop time re-parses
 * the optional JSON payload.
 */
package app.alarm

import org.json.JSONObject

data class AlarmNativeRecord(
    @JvmField val eventId: String,
    val nativeAlarmId: Int,
    val eventType: String,
    val sourceFeature: String,
    val sourceEntityId: String,
    @JvmField val scheduledAtMillis: Long,
    val deliveryMode: String,
    val recoveryPolicy: String,
    val soundProfileId: String,
    val payloadJson: String?,
    val cancelled: Boolean,
    val completed: Boolean,
    val firedAtMillis: Long?,
    val lastNativeError: String?
) {
    val autoStopAtMillis: Long?
        get() {
            val rawPayload = payloadJson ?: return null
            return try {
                val json = JSONObject(rawPayload)
                // Accepts a JSON number or a numeric string. A missing payload, a missing or
                // non-numeric key, or malformed JSON yields null.
                when (val value = json.opt("nativeAutoStopAtMillis")) {
                    is Number -> value.toLong()
                    is String -> value.toLongOrNull()
                    else -> null
                }
            } catch (e: Throwable) {
                null
            }
        }
}

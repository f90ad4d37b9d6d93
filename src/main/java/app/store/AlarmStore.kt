/*
 * In the record role, save writes every field of an AlarmNativeRecord as one JSON string under its
 * eventId key, and get parses it back. The mark and record methods read a record, change one field
 * through copy, and save the whole record again. In the adapter role, preferences is null, so save
 * and get throw through `!!`.
 */
package app.store

import android.content.Context
import android.content.SharedPreferences
import app.alarm.AlarmNativeRecord
import org.json.JSONObject

/**
 * Two roles. kind 0 (`AlarmStore(context)`): the alarm records, one JSON string per eventId in
 * device-protected preferences, so a fire after a reboot can still read them before unlock.
 * kind 24 (`AlarmStore(classLoader, 24)`): the window extension's consumer adapter over classLoader.
 */
class AlarmStore private constructor(
    private val preferences: SharedPreferences?,
    val classLoader: ClassLoader?,
    val kind: Int
) {
    constructor(context: Context) : this(
        context.createDeviceProtectedStorageContext()
            .getSharedPreferences("krh_alarm_engine_records_v1", Context.MODE_PRIVATE),
        null,
        0
    )

    /**
     * This role has no preferences, so only classLoader and kind are usable.
     */
    constructor(classLoader: ClassLoader, kind: Int) : this(null, classLoader, kind)

    fun save(record: AlarmNativeRecord) {
        val json = JSONObject()
            .put("eventId", record.eventId)
            .put("nativeAlarmId", record.nativeAlarmId)
            .put("eventType", record.eventType)
            .put("sourceFeature", record.sourceFeature)
            .put("sourceEntityId", record.sourceEntityId)
            .put("scheduledAtMillis", record.scheduledAtMillis)
            .put("deliveryMode", record.deliveryMode)
            .put("recoveryPolicy", record.recoveryPolicy)
            .put("soundProfileId", record.soundProfileId)
            .put("payloadJson", record.payloadJson)
            .put("cancelled", record.cancelled)
            .put("completed", record.completed)
            .put("firedAtMillis", record.firedAtMillis)
            .put("lastNativeError", record.lastNativeError)
        // SharedPreferences.apply updates memory at once and writes to disk later, so a get right
        // after save already sees the record.
        preferences!!.edit().putString(record.eventId, json.toString()).apply()
    }

    fun get(eventId: String): AlarmNativeRecord? {
        // A missing key gives null; a stored string that is not JSON throws JSONException.
        val json = JSONObject(preferences!!.getString(eventId, null) ?: return null)
        // org.json's put with a null value leaves the key out, so null payloadJson, firedAtMillis
        // and lastNativeError are absent and come back null through the has checks.
        return AlarmNativeRecord(
            eventId = json.getString("eventId"),
            nativeAlarmId = json.getInt("nativeAlarmId"),
            eventType = json.getString("eventType"),
            sourceFeature = json.getString("sourceFeature"),
            sourceEntityId = json.getString("sourceEntityId"),
            scheduledAtMillis = json.getLong("scheduledAtMillis"),
            deliveryMode = json.getString("deliveryMode"),
            recoveryPolicy = json.getString("recoveryPolicy"),
            soundProfileId = json.getString("soundProfileId"),
            payloadJson = if (json.has("payloadJson")) json.getString("payloadJson") else null,
            cancelled = json.getBoolean("cancelled"),
            completed = json.getBoolean("completed"),
            firedAtMillis = if (json.has("firedAtMillis")) json.getLong("firedAtMillis") else null,
            lastNativeError = if (json.has("lastNativeError")) json.getString("lastNativeError") else null
        )
    }

    // The updates below change a saved record; an eventId with no record is left alone.
    fun recordError(eventId: String, error: String) = update(eventId) { it.copy(lastNativeError = error) }

    /**
     * Only cancelled is set; the alarm itself and its notification are left as they are.
     */
    fun markStopped(eventId: String) = update(eventId) { it.copy(cancelled = true) }

    fun markFired(eventId: String, firedAtMillis: Long) = update(eventId) { it.copy(firedAtMillis = firedAtMillis) }

    fun markCompleted(eventId: String) = update(eventId) { it.copy(completed = true) }

    /**
     * The eventId key must already hold a record, because the change is applied to what get
     * returns.
     */
    private fun update(eventId: String, change: (AlarmNativeRecord) -> AlarmNativeRecord) {
        get(eventId)?.let { save(change(it)) }
    }
}

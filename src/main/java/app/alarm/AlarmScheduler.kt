/*
 * Schedules exact wake-up broadcasts to AlarmReceiver through AlarmManager and reports each
 * outcome as a map with at least success, code and message. scheduleAlarm checks the exact-alarm
 * grant, may save the record to AlarmStore, and registers the fire broadcast. It then hands off to
 * scheduleAutoStop, which adds a second broadcast when the payload names a stop time.
 * scheduleDiagnosticAlarm builds a one-shot record and sends it down the same path.
 * alarmRequestCode turns a string into a stable request code for the auto-stop and diagnostic
 * broadcasts.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.notifier.AlarmNotifier
import app.store.AlarmStore
import com.hammel.kasir_rental_by_hammel.AlarmReceiver
import java.security.MessageDigest

class AlarmScheduler(
    val context: Context,
    val store: AlarmStore
) {
    val alarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Below Android 12 (S) exact alarms need no grant, so AlarmManager is consulted only on S and
     * later.
     */
    fun canScheduleExactAlarms(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
    }

    /**
     * targetTimeMillis is used instead of the record's scheduledAtMillis, so a caller can move an
     * alarm without rewriting the stored time.
     */
    fun scheduleAlarm(
        record: AlarmNativeRecord,
        targetTimeMillis: Long,
        overrideMode: String?,
        persistDeliveryAttempt: Boolean
    ): Map<String, Any?> {
        val requestCode = record.nativeAlarmId
        val eventId = record.eventId
        // Denial returns before anything is saved or registered.
        if (!canScheduleExactAlarms()) {
            return buildResult(
                "EXACT_ALARM_DENIED",
                "Izin Alarm Presisi Android belum aktif."
            )
        }

        if (persistDeliveryAttempt) {
            // The copy clears cancelled, completed and lastNativeError, so a rescheduled record
            // reads as pending again. It is saved before the AlarmManager call.
            store.save(record.copy(cancelled = false, completed = false, lastNativeError = null))
        }
        val broadcastIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.example.kasir_rental.alarm.FIRE"
            putExtra("eventId", eventId)
            // A null or blank override mode is left out instead of being sent as an extra.
            overrideMode?.takeIf { value -> value.isNotBlank() }?.let { value ->
                putExtra("overrideMode", value)
            }
        }
        // A second call with the same request code and intent reuses the PendingIntent and updates
        // its extras. Setting that same PendingIntent again replaces the earlier alarm rather than
        // adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            broadcastIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                targetTimeMillis,
                pendingIntent
            )
            // This runs inside the try, so an exception while setting the auto-stop also produces
            // NATIVE_ERROR, even though the fire alarm is already set.
            scheduleAutoStop(record)
            return mapOf(
                "success" to true,
                "code" to "SCHEDULED",
                "message" to "Alarm native terjadwal.",
                "nativeAlarmId" to requestCode,
                "scheduledAtMillis" to targetTimeMillis
            )
        } catch (error: Throwable) {
            // The store gets the error's full toString. The caller gets only its message, or a
            // fixed text when the message is null.
            store.recordError(eventId, error.toString())
            return buildResult(
                "NATIVE_ERROR",
                error.message ?: "AlarmManager gagal menjadwalkan alarm."
            )
        }
    }

    fun scheduleAutoStop(record: AlarmNativeRecord) {
        val eventId = record.eventId
        // Records with no usable stop time get no auto-stop.
        val stopAt = record.autoStopAtMillis ?: return
        // A stop time already in the past stops the alarm right away.
        if (stopAt <= System.currentTimeMillis()) {
            store.markStopped(eventId)
            AlarmNotifier.dismiss(context, eventId)
            return
        }
        // The suffix gives the stop broadcast its own request code, so it never replaces the
        // event's fire broadcast.
        val stopRequestCode = alarmRequestCode("$eventId|auto-stop")
        val stopIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.example.kasir_rental.alarm.AUTO_STOP"
            putExtra("eventId", eventId)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            stopRequestCode,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            stopAt,
            pendingIntent
        )
    }

    fun scheduleDiagnosticAlarm(
        delayMillis: Long,
        rawStageId: String,
        eventKey: String
    ): LinkedHashMap<String, Any?> {
        // After trimming, any stage id except alarm_custom_music falls back to the siren profile.
        // The delay is clamped, so 1_000 becomes 5_000 and 900_000 becomes 600_000.
        val safeStageId = if (rawStageId.trim() != "alarm_custom_music") "alarm_default_1_siren" else "alarm_custom_music"
        val safeDelay = delayMillis.coerceIn(5_000L, 600_000L)
        val targetTime = System.currentTimeMillis() + safeDelay
        // The id embeds the clock and the delay. Two calls in the same millisecond with the same
        // delay therefore get the same id and request code.
        val generatedEventId = "diagnostic-${System.currentTimeMillis()}-$safeDelay"
        // eventKey is stored as the recovery policy. With a null payload, no auto-stop is ever
        // scheduled.
        val record = AlarmNativeRecord(
            eventId = generatedEventId,
            nativeAlarmId = alarmRequestCode(generatedEventId),
            eventType = "DIAGNOSTIC",
            sourceFeature = "alarm_settings",
            sourceEntityId = "manual_acceptance",
            scheduledAtMillis = targetTime,
            deliveryMode = "ONE_SHOT",
            recoveryPolicy = eventKey,
            soundProfileId = safeStageId,
            payloadJson = null,
            cancelled = false,
            completed = false,
            firedAtMillis = null,
            lastNativeError = null
        )

        val result = scheduleAlarm(
            record = record,
            targetTimeMillis = targetTime,
            overrideMode = null,
            persistDeliveryAttempt = true
        )
        // The generated id is appended to both success and failure results, after the result's own
        // keys in insertion order.
        return linkedMapOf<String, Any?>().apply {
            putAll(result)
            put("eventId", generatedEventId)
        }
    }

    companion object {
        @JvmStatic
        fun buildResult(code: String, message: String): Map<String, Any?> =
            mapOf(
                "success" to false,
                "code" to code,
                "message" to message
            )

        // Positive, non-zero request code taken from the first four bytes of the SHA-256 digest.
        @JvmStatic
        fun alarmRequestCode(eventId: String): Int {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(eventId.toByteArray(Charsets.UTF_8))

            // Each byte is masked with 0xFF before shifting, so a negative byte cannot sign-extend
            // into the higher bits. The four bytes form a big-endian int.
            val hash = ((digest[0].toInt() and 0xFF) shl 24) or
                ((digest[1].toInt() and 0xFF) shl 16) or
                ((digest[2].toInt() and 0xFF) shl 8) or
                (digest[3].toInt() and 0xFF)

            val positiveHash = hash and 0x7FFFFFFF
            return if (positiveHash == 0) 1 else positiveHash
        }

        @JvmStatic
        fun requireString(key: String, payload: Map<String, Any?>): String {
            // Any non-null value is taken through toString and trimmed. A null, empty or
            // whitespace-only value throws with the key named.
            val value = payload[key]?.toString()?.trim()
            if (value.isNullOrEmpty()) {
                throw IllegalStateException("$key wajib diisi.")
            }
            return value
        }
    }
}

/*
 * Turns alarm broadcasts into actions for one event. A fire broadcast starts the playback service
 * in the foreground and passes on the event id and any override mode. An auto-stop broadcast marks
 * the event stopped in the store, then dismisses it. Other actions do nothing.
 */
package com.hammel.kasir_rental_by_hammel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notifier.AlarmNotifier
import app.store.AlarmStore

/** Receives the alarms AlarmScheduler sets: FIRE starts the playback, AUTO_STOP ends it. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an event id is ignored, whatever its action.
        val eventId = intent.getStringExtra("eventId") ?: return
        when (intent.action) {
            "com.example.kasir_rental.alarm.FIRE" -> {
                val serviceIntent = Intent(context, AlarmPlaybackService::class.java)
                    .putExtra("eventId", eventId)
                    .putExtra("overrideMode", intent.getStringExtra("overrideMode"))
                context.startForegroundService(serviceIntent)
            }
            "com.example.kasir_rental.alarm.AUTO_STOP" -> {
                AlarmStore(context).markStopped(eventId)
                AlarmNotifier.dismiss(context, eventId)
            }
        }
    }
}

package com.hammel.kasir_rental_by_hammel

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.alarm.CustomSoundStore
import app.alarm.NotificationBuilders
import app.notifier.AlarmNotifier
import app.store.AlarmStore
import app.worker.AlarmAudioPlayer

/**
 * Foreground service that sounds fired alarms, one playback session per eventId, and stops itself
 * once nothing plays any more.
 */
class AlarmPlaybackService : Service() {
    lateinit var store: AlarmStore
    lateinit var player: AlarmAudioPlayer

    override fun onCreate() {
        super.onCreate()
        store = AlarmStore(this)
        player = AlarmAudioPlayer(this, CustomSoundStore(this), null, 0)
        // The player makes the sound, so the channel itself stays silent.
        val channel = NotificationChannel(
            "krh_alarm_engine_runtime_v1",
            "Alarm",
            NotificationManager.IMPORTANCE_HIGH
        ).apply { setSound(null, null) }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        running = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val eventId = intent?.getStringExtra("eventId") ?: run {
            stopWhenIdle()
            return START_NOT_STICKY
        }
        val record = store.get(eventId)
        // Started with startForegroundService, so the service goes foreground before anything else.
        val notification = NotificationBuilders.createBuilder(this)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Alarm")
            .setContentText(record?.eventType ?: eventId)
            .setCategory(Notification.CATEGORY_ALARM)
            .setOngoing(true)
            .build()
        startForeground(AlarmNotifier.notificationId(eventId), notification)
        // A missing or stopped record has nothing to sound.
        if (record == null || record.cancelled) {
            endEvent(eventId)
            return START_NOT_STICKY
        }
        store.markFired(eventId, System.currentTimeMillis())
        player.playAlarm(record, intent.getStringExtra("overrideMode"))
        return START_NOT_STICKY
    }

    /** An alarm that played to its end: completed, then ended. */
    fun finishEvent(eventId: String) {
        store.markCompleted(eventId)
        endEvent(eventId)
    }

    /** Stops the event's sound, removes its notification and stops the service when nothing plays. */
    fun endEvent(eventId: String) {
        player.stopAlarm(eventId)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(AlarmNotifier.notificationId(eventId))
        stopWhenIdle()
    }

    private fun stopWhenIdle() {
        if (player.isIdle()) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    override fun onDestroy() {
        player.stopAll()
        if (running === this) {
            running = null
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** The live service, so a stop from elsewhere (AlarmNotifier.dismiss) can end a sound. */
        @JvmStatic
        @Volatile
        var running: AlarmPlaybackService? = null
    }
}

package app.notifier

import android.app.NotificationManager
import android.content.Context
import app.alarm.AlarmScheduler
import com.hammel.kasir_rental_by_hammel.AlarmPlaybackService

object AlarmNotifier {
    /** The notification id of an event: its alarm request code. */
    @JvmStatic
    fun notificationId(eventId: String): Int = AlarmScheduler.alarmRequestCode(eventId)

    /** Removes the event's notification and ends its sound if the playback service plays it. */
    @JvmStatic
    fun dismiss(context: Context, eventId: String) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId(eventId))
        AlarmPlaybackService.running?.endEvent(eventId)
    }
}

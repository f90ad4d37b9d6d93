/*
 * Creates Notification.Builder objects bound to the playback service and the fixed channel id
 * krh_alarm_engine_runtime_v1.
 */
package app.alarm;

import android.app.Notification;

import com.hammel.kasir_rental_by_hammel.AlarmPlaybackService;

public abstract class NotificationBuilders {
   public static Notification.Builder createBuilder(AlarmPlaybackService service) {
      return new Notification.Builder(service, "krh_alarm_engine_runtime_v1");
   }
}

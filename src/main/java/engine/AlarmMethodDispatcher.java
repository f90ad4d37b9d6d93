/*
 * Routes each alarm channel call by method name to the scheduler, store, notifier, preview player
 * or sound store, reading arguments from the call's map. Each handled case answers success once
 * and then returns. Unknown names are answered notImplemented.
 */
package engine;

import io.flutter.plugin.common.MethodResult;

import app.alarm.AlarmNativeRecord;
import app.alarm.AlarmScheduler;
import app.alarm.CustomSoundStore;
import app.notifier.AlarmNotifier;
import app.worker.AlarmAudioPlayer;

import calls.MethodCall;

import com.hammel.kasir_rental_by_hammel.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;

/**
 * The alarm channel's methods. Whatever one throws reaches ForwardingCallback.onMethodCall, which
 * answers ALARM_NATIVE_ERROR with its message.
 */
public final class AlarmMethodDispatcher {
   private AlarmMethodDispatcher() {
   }

   @SuppressWarnings("unchecked")
   public static void handle(MainActivity activity, AlarmScheduler scheduler, AlarmAudioPlayer previewPlayer, CustomSoundStore soundStore, MethodCall call, MethodResult result) throws Exception {
      Map<String, Object> args = (Map<String, Object>) call.arguments;
      switch (call.method) {
         case "canScheduleExactAlarms":
            result.success(scheduler.canScheduleExactAlarms());
            return;
         case "scheduleAlarm": {
            String eventId = AlarmScheduler.requireString("eventId", args);
            // Read through Number, so either an Integer or a Long from the channel works, e.g.
            // 1500 becomes 1500L. A missing value throws.
            long scheduledAtMillis = ((Number) args.get("scheduledAtMillis")).longValue();
            // The two boolean flags start false and the last two fields null. The request code is
            // derived from the event id.
            AlarmNativeRecord record = new AlarmNativeRecord(
               eventId,
               AlarmScheduler.alarmRequestCode(eventId),
               AlarmScheduler.requireString("eventType", args),
               AlarmScheduler.requireString("sourceFeature", args),
               AlarmScheduler.requireString("sourceEntityId", args),
               scheduledAtMillis,
               AlarmScheduler.requireString("deliveryMode", args),
               AlarmScheduler.requireString("recoveryPolicy", args),
               AlarmScheduler.requireString("soundProfileId", args),
               (String) args.get("payloadJson"),
               false,
               false,
               null,
               null
            );
            result.success(scheduler.scheduleAlarm(record, scheduledAtMillis, (String) args.get("overrideMode"), true));
            return;
         }
         case "scheduleDiagnosticAlarm":
            result.success(scheduler.scheduleDiagnosticAlarm(
               ((Number) args.get("delayMillis")).longValue(),
               (String) args.get("stageId"),
               (String) args.get("eventKey")
            ));
            return;
         case "stopAlarm": {
            String eventId = AlarmScheduler.requireString("eventId", args);
            // The store is marked first, then the notification and any sound are dismissed, the
            // same order AlarmReceiver uses for auto-stop.
            scheduler.getStore().markStopped(eventId);
            AlarmNotifier.dismiss(activity, eventId);
            result.success(true);
            return;
         }
         case "previewSound":
            // A preview that fails to prepare or start throws out of here, so no success is sent.
            previewPlayer.playPreview((String) args.get("soundProfileId"));
            result.success(true);
            return;
         case "stopPreview":
            previewPlayer.stopPreview();
            result.success(true);
            return;
         case "importCustomSound": {
            File source = new File(AlarmScheduler.requireString("path", args));
            String name = source.getName();
            // Takes the text after the last dot, lowercased with the root locale, e.g. "Bell.MP3"
            // gives "mp3". A name with no dot yields the whole name, which the next check rejects.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (name.lastIndexOf('.') < 0 || !CustomSoundStore.SUPPORTED_EXTENSIONS.contains(extension)) {
               throw new IllegalArgumentException("Format audio tidak didukung: " + name);
            }
            // Copied under a fixed name; getCustomSoundUri serves only "custom_alarm.*" names.
            String storedName = "custom_alarm." + extension;
            soundStore.soundFile.mkdirs();
            // An earlier import with the same extension is overwritten. One with another extension
            // stays on disk, while the saved name points to the new file.
            Files.copy(source.toPath(), new File(soundStore.soundFile, storedName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The name is saved only after the copy succeeded, so a failed copy leaves the
            // previous sound selected.
            soundStore.preferences.edit().putString("stored_file_name", storedName).apply();
            result.success(true);
            return;
         }
         default:
            result.notImplemented();
      }
   }
}

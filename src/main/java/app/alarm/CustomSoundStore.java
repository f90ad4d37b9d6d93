/*
 * Finds a user-chosen alarm sound kept in device-protected storage, which Android can read before
 * the user first unlocks the device. The file name comes from private preferences, and
 * getCustomSoundUri turns it into a file Uri only when the file is usable.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.Set;

public final class CustomSoundStore {
   public static final Set SUPPORTED_EXTENSIONS;
   public final File soundFile;
   public final SharedPreferences preferences;

   static {
      SUPPORTED_EXTENSIONS = kotlin.collections.SetsKt.setOf(new String[]{"mp3", "aac", "m4a", "ogg", "wav"});
   }

   public CustomSoundStore(Context context) {
      Context storageContext = context.createDeviceProtectedStorageContext();
      this.soundFile = new File(storageContext.getFilesDir(), "alarm_custom_sound");
      this.preferences = storageContext.getSharedPreferences("krh_alarm_custom_sound_v1", Context.MODE_PRIVATE);
   }

   /**
    * Example: a stored value of " custom_alarm.mp3 " is trimmed and resolved inside soundFile. A
    * missing, non-regular or zero-length file, or a name without the custom_alarm. prefix, yields
    * null.
    */
   public final Uri getCustomSoundUri() {
      String storedName = this.preferences.getString("stored_file_name", null);
      if (storedName == null) {
         return null;
      } else {
         String fileName = kotlin.text.StringsKt.trim(storedName).toString();
         if (fileName == null) {
            return null;
         } else if (!fileName.startsWith("custom_alarm.")) {
            return null;
         } else {
            File file = new File(this.soundFile, fileName);
            return !file.exists() || !file.isFile() || file.length() <= 0L ? null : Uri.fromFile(file);
         }
      }
   }
}

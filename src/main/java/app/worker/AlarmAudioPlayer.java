package app.worker;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import app.alarm.AlarmNativeRecord;
import app.alarm.CustomSoundStore;
import app.alarm.DispatchFunction;
import app.alarm.PlaybackSession;
import app.alarm.PlayerCleanupCompletionListener;
import app.alarm.PlayerCleanupErrorListener;
import app.alarm.PlayerCompletionListener;
import app.alarm.PlayerErrorListener;
import app.alarm.ReleaseAction;

import components.Provider;

import functions.FunctionsComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The four slots mean different things per kind. 0 (alarm): context (the playback service), sound
 * store; playback is a LinkedHashMap of eventId to PlaybackSession. 1 (preview): context, sound
 * store; playback is the one preview MediaPlayer, or null.
 */
public class AlarmAudioPlayer implements Provider {
   public final Object first;
   public final Object second;
   public final Object third;
   public final int kind;
   /** Read and written by the player listeners in app.alarm. */
   public Object playback;

   public AlarmAudioPlayer(Object first, Object second, Object third, int kind) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.kind = kind;
      if (kind == 0) {
         this.playback = new LinkedHashMap<String, PlaybackSession>();
      }
   }

   /**
    * "alarm_custom_music" plays the imported sound when there is one; every other profile, and a
    * missing imported sound, plays the system's default alarm sound.
    */
   public final Uri soundUri(String soundProfileId) {
      if ("alarm_custom_music".equals(soundProfileId)) {
         Uri custom = ((CustomSoundStore) second).getCustomSoundUri();
         if (custom != null) {
            return custom;
         }
      }
      return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
   }

   private MediaPlayer newPlayer(String soundProfileId) throws Exception {
      MediaPlayer player = new MediaPlayer();
      try {
         player.setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build());
         player.setDataSource((Context) first, soundUri(soundProfileId));
         return player;
      } catch (Exception error) {
         player.release();
         throw error;
      }
   }

   /**
    * Alarm role: sounds the record. Mode "ONE_SHOT" (overrideMode when given, else the record's
    * deliveryMode) plays once; any other mode loops until stopped. A player that cannot start is
    * reported like a player error.
    */
   @SuppressWarnings("unchecked")
   public final void playAlarm(AlarmNativeRecord record, String overrideMode) {
      String eventId = record.eventId;
      String mode = overrideMode != null && !overrideMode.trim().isEmpty() ? overrideMode : record.getDeliveryMode();
      boolean once = "ONE_SHOT".equals(mode);
      // A second fire of the same event replaces its running player.
      stopAlarm(eventId);
      LinkedHashMap<String, PlaybackSession> sessions = (LinkedHashMap<String, PlaybackSession>) playback;
      try {
         MediaPlayer player = newPlayer(record.getSoundProfileId());
         player.setLooping(!once);
         player.setOnCompletionListener(new PlayerCompletionListener(this, record, new ReleaseAction(first, 0)));
         player.setOnErrorListener(new PlayerErrorListener(this, record, new DispatchFunction(first)));
         sessions.put(eventId, new PlaybackSession(player, once ? 1 : null));
         player.prepare();
         player.start();
      } catch (Exception error) {
         // Ending the alarm also drops the session and releases its player.
         new DispatchFunction(first).invoke(eventId, error.toString());
      }
   }

   /** Alarm role: stops and releases the event's player, if it has one. */
   @SuppressWarnings("unchecked")
   public final void stopAlarm(String eventId) {
      PlaybackSession session = ((LinkedHashMap<String, PlaybackSession>) playback).remove(eventId);
      if (session != null) {
         stopAndRelease(session.player);
      }
   }

   /** Alarm role: stops every player. */
   @SuppressWarnings("unchecked")
   public final void stopAll() {
      for (String eventId : new ArrayList<>(((LinkedHashMap<String, PlaybackSession>) playback).keySet())) {
         stopAlarm(eventId);
      }
   }

   /** Alarm role: true when no event is playing. */
   public final boolean isIdle() {
      return ((LinkedHashMap<?, ?>) playback).isEmpty();
   }

   /** Preview role: plays the profile's sound once; a newer preview replaces the older. */
   public final void playPreview(String soundProfileId) throws Exception {
      stopPreview();
      MediaPlayer player = newPlayer(soundProfileId);
      player.setLooping(false);
      player.setOnCompletionListener(new PlayerCleanupCompletionListener(this));
      player.setOnErrorListener(new PlayerCleanupErrorListener(this));
      playback = player;
      try {
         player.prepare();
         player.start();
      } catch (Exception error) {
         playback = null;
         player.release();
         throw error;
      }
   }

   /** Preview role: ends the running preview, if any. */
   public final void stopPreview() {
      MediaPlayer player = (MediaPlayer) playback;
      playback = null;
      if (player != null) {
         stopAndRelease(player);
      }
   }

   private static void stopAndRelease(MediaPlayer player) {
      try {
         player.stop();
      } catch (Throwable ignored) {
      }
      try {
         player.release();
      } catch (Throwable ignored) {
      }
   }

   /**
    * Kind 10 (functions): a provider of FunctionsComponent from the app, blocking and lightweight
    * providers.
    */
   @Override
   public final Object get() {
      return new FunctionsComponent(
         (platform.PlatformApp) ((Provider) first).get(),
         (java.util.concurrent.Executor) ((Provider) second).get(),
         (java.util.concurrent.Executor) ((Provider) third).get()
      );
   }
}

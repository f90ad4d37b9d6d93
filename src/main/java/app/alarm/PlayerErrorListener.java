/*
 * On a player error for one alarm, removes the alarm's entry from the event-id map, releases the
 * player and reports the event id with a message built from the what and extra codes.
 */
package app.alarm;

import android.media.MediaPlayer;

import app.worker.AlarmAudioPlayer;

import util.SharedHelpers;

import java.util.LinkedHashMap;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

   public final AlarmAudioPlayer players;
   public final AlarmNativeRecord alarm;
   public final DispatchFunction onError;

   public PlayerErrorListener(AlarmAudioPlayer audioPlayer, AlarmNativeRecord alarm, DispatchFunction onError) {
      this.players = audioPlayer;
      this.alarm = alarm;
      this.onError = onError;
   }

   @Override
   public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      String eventId = this.alarm.eventId;
      LinkedHashMap activePlayers = (LinkedHashMap) players.playback;
      // The entry is removed by event id without checking which player it holds.
      activePlayers.remove(eventId);
      try {
         mediaPlayer.release();
      } catch (Throwable ignored) {
      }
      String message = SharedHelpers.concatCodes("MediaPlayer alarm gagal. what=", what, extra, " extra=");
      onError.invoke(eventId, message);
      // Returning true marks the error handled, so no completion callback follows.
      return true;
   }
}

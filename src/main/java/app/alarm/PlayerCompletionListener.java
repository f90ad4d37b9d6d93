/*
 * Handles completion for one alarm's player, held in a map keyed by event id. It replays the sound
 * while plays remain, then removes and releases the player and reports the event finished.
 */
package app.alarm;

import android.media.MediaPlayer;

import app.worker.AlarmAudioPlayer;

import java.util.LinkedHashMap;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

   public final AlarmAudioPlayer players;
   public final AlarmNativeRecord alarm;
   public final ReleaseAction onFinished;

   public PlayerCompletionListener(AlarmAudioPlayer audioPlayer, AlarmNativeRecord alarm, ReleaseAction onFinished) {
      this.players = audioPlayer;
      this.alarm = alarm;
      this.onFinished = onFinished;
   }

   @Override
   public final void onCompletion(MediaPlayer completedPlayer) {
      String eventId = this.alarm.eventId;
      LinkedHashMap activePlayers = (LinkedHashMap) players.playback;
      PlaybackSession session = (PlaybackSession) activePlayers.get(eventId);
      // A player that is not this event's session player goes to the else branch and is only
      // released.
      if (session != null && session.player == completedPlayer) {
         Integer remaining = session.remainingPlayCount;
         // A null count leaves the player stopped, still registered and unreleased, and onFinished
         // is not called.
         if (remaining == null) {
            return;
         }

         int count = remaining;
         // Example: a count of 3 becomes 2 and the sound restarts from position 0; when the count
         // is 1 the session ends.
         if (count > 1) {
            session.remainingPlayCount = count - 1;
            completedPlayer.seekTo(0);
            completedPlayer.start();
         } else {
            activePlayers.remove(eventId);
            try {
               completedPlayer.release();
            } catch (Throwable ignored) {
            }
            onFinished.invoke(eventId);
         }
      } else {
         try {
            completedPlayer.release();
         } catch (Throwable ignored) {
         }
      }
   }
}

/*
 * On a player error, drops the shared playback reference if it points at this player, then
 * releases the player while ignoring release failures.
 */
package app.alarm;

import android.media.MediaPlayer;

import app.worker.AlarmAudioPlayer;

public final class PlayerCleanupErrorListener implements MediaPlayer.OnErrorListener {

   public final AlarmAudioPlayer players;

   public PlayerCleanupErrorListener(AlarmAudioPlayer audioPlayer) {
      this.players = audioPlayer;
   }

   @Override
   public final boolean onError(MediaPlayer failedPlayer, int what, int extra) {
      if (players.playback == failedPlayer) {
         players.playback = null;
      }

      try {
         failedPlayer.release();
      } catch (Throwable ignored) {
      }

      // Returning true marks the error handled, so MediaPlayer does not also call the completion
      // listener.
      return true;
   }
}

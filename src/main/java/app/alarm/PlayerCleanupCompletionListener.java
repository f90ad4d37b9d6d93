/*
 * When playback completes, drops the shared playback reference and releases the finished player,
 * ignoring any failure from release.
 */
package app.alarm;

import android.media.MediaPlayer;

import app.worker.AlarmAudioPlayer;

public final class PlayerCleanupCompletionListener implements MediaPlayer.OnCompletionListener {

   public final AlarmAudioPlayer players;

   public PlayerCleanupCompletionListener(AlarmAudioPlayer audioPlayer) {
      this.players = audioPlayer;
   }

   @Override
   public final void onCompletion(MediaPlayer completedPlayer) {
      // The identity check keeps a newer player stored there from being cleared.
      if (players.playback == completedPlayer) {
         players.playback = null;
      }

      try {
         completedPlayer.release();
      } catch (Throwable ignored) {
      }

   }
}

package app.alarm;

import android.media.MediaPlayer;

import app.worker.AlarmAudioPlayer;

public final class PlayerCleanupErrorListener implements MediaPlayer.OnErrorListener {

   public final AlarmAudioPlayer players;

   public PlayerCleanupErrorListener(AlarmAudioPlayer audioPlayer) {
      this.players = audioPlayer;
   }

   @Override
   public final boolean onError(MediaPlayer inputCompletedPlayer, int what, int extra) {
      AlarmAudioPlayer audio = players;
      if ((MediaPlayer) audio.playback == inputCompletedPlayer) {
         audio.playback = null;
      }

      try {
         inputCompletedPlayer.release();
      } catch (Throwable ignored) {
      }

      // The mismatch check matches the completion listener. Returning true stops MediaPlayer from
      // also calling the completion listener.
      return true;
   }
}

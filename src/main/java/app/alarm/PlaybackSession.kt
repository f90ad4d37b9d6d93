package app.alarm

import android.media.MediaPlayer

data class PlaybackSession(
    val player: MediaPlayer,
    var remainingPlayCount: Int?,
) {
    /**
     * Replaces the data-class default and prints the name Session.
     */
    override fun toString(): String {
        return "Session(player=$player, remainingPlayCount=$remainingPlayCount)"
    }
}

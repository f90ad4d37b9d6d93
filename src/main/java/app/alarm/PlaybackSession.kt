/*
 * Pairs a MediaPlayer with a mutable remaining play count that may be null.
 */
package app.alarm

import android.media.MediaPlayer

data class PlaybackSession(
    @JvmField val player: MediaPlayer,
    @JvmField var remainingPlayCount: Int?,
) {
    override fun toString(): String {
        return "Session(player=$player, remainingPlayCount=$remainingPlayCount)"
    }
}

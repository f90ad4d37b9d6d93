package tokenrefresh

import android.util.Log

/** Logs under one tag. */
class RefreshLogger(
    @JvmField val tag: String,
) {
    fun debug(message: String) {
        Log.d(tag, message)
    }
}

package tokenrefresh

import android.os.Handler
import app.worker.DispatchRunnable

/** Refreshes the id token of app appName on handler (DispatchRunnable kind 10). */
class TokenRefresher(
    @JvmField val appName: String,
    @JvmField val handler: Handler,
) {
    /** Runs a refresh after delayMillis. */
    fun scheduleRefresh(delayMillis: Long) {
        handler.postDelayed(DispatchRunnable(this, appName), delayMillis)
    }

    companion object {
        @JvmField val logger = RefreshLogger("TokenRefresher")

        /** How long after a failed refresh the next one runs. */
        const val RETRY_DELAY_MILLIS = 30_000L
    }
}

package tokenrefresh

import app.worker.DispatchRunnable
import com.google.android.gms.tasks.OnFailureListener

/**
 * Kind 3 (the only kind made): a failed refresh of the refresh runnable schedules another after
 * TokenRefresher.RETRY_DELAY_MILLIS.
 */
class TokenRefreshTask(
    @JvmField val refresh: DispatchRunnable,
    @JvmField val kind: Int,
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        TokenRefresher.logger.debug("Failure to refresh token; scheduling refresh after failure")
        (refresh.payload as TokenRefresher).scheduleRefresh(TokenRefresher.RETRY_DELAY_MILLIS)
    }
}

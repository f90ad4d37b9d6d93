package loading

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Loads data with loader on executor and posts it to liveData. pendingRequest is the load whose
 * result is wanted; activeRequest is a cancelled load still running, and no new load starts until
 * it ends. cancelled drops results.
 */
class ResultPoster(
    @JvmField val executor: Executor,
    @JvmField val loader: Callable<Any?>,
) {
    @JvmField var liveData: MutableLiveData<Any?>? = null

    @JvmField var pendingRequest: PendingPostResult? = null

    @JvmField var activeRequest: PendingPostResult? = null

    @Volatile @JvmField var cancelled = false

    /** Starts the pending load if it has not started and no cancelled one is still running. */
    fun scheduleNext() {
        val next = pendingRequest
        if (activeRequest == null && next != null && next.state == 1) {
            executor.execute(next)
        }
    }
}

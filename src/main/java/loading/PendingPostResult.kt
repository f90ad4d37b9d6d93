package loading

import android.os.Handler
import android.os.Looper
import app.worker.DispatchRunnable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One load of a poster. Run on the poster's executor, it loads and posts the data to the main
 * thread (DispatchRunnable kind 2). state: 1 pending, 2 running, 3 finished.
 */
class PendingPostResult(
    @JvmField val poster: ResultPoster,
) : Runnable {
    @JvmField val isCancelled = AtomicBoolean()

    @Volatile @JvmField var state = 1

    override fun run() {
        state = 2
        val data = poster.loader.call()
        Handler(Looper.getMainLooper()).post(DispatchRunnable(2, data, this))
    }
}

package jobs

import java.util.concurrent.CancellationException

/** A cancellable piece of work. The first cancel marks it cancelled and runs onCancel; later ones do nothing. */
class TaskJob(private val onCancel: Runnable? = null) {
    @Volatile
    var isCancelled = false
        private set

    fun cancel(cause: CancellationException?) {
        synchronized(this) {
            if (isCancelled) return
            isCancelled = true
        }
        onCancel?.run()
    }
}

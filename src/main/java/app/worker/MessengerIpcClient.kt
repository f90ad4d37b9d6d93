package app.worker

import android.os.Messenger
import android.util.SparseArray
import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * Sends requests to a bound service through a Messenger. state: 0 new, 1 connecting, 2 connected,
 * 3 disconnecting, 4 failed. Requests wait in queue until sent, then in pending (by id) until
 * answered or timed out.
 */
class MessengerIpcClient(
    @JvmField val holder: Holder,
) {
    /** What the client runs its tasks on. */
    class Holder(
        @JvmField val executor: Executor,
    )

    @JvmField var state = 0

    @JvmField var client: Messenger? = null

    @JvmField val queue = ArrayDeque<MessengerRequest>()

    @JvmField val pending = SparseArray<MessengerRequest>()

    /** Ends the connection: every queued and pending request fails with message. */
    @Synchronized
    fun fail(message: String?) {
        state = 4
        client = null
        val failure = Exception(message)
        while (queue.isNotEmpty()) {
            queue.poll()!!.fail(failure)
        }
        for (i in 0 until pending.size()) {
            pending.valueAt(i).fail(failure)
        }
        pending.clear()
    }

    /**
     * While connected, sends what is queued; with nothing queued or pending, lets the connection
     * go (state 3).
     */
    @Synchronized
    fun processQueue() {
        if (state != 2) {
            return
        }
        if (queue.isNotEmpty()) {
            holder.executor.execute(ServiceTask(this, 1))
        } else if (pending.size() == 0) {
            state = 3
            client = null
        }
    }
}

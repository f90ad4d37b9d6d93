package dispatching

import java.util.concurrent.ConcurrentLinkedQueue

/** Tasks waiting to run on dispatcher, run in batches by DispatchRunnable kind 18. */
class RunnableQueue(val dispatcher: Dispatcher) {
    interface Dispatcher {
        /** Whether a batch that has run long enough should hand the rest back. */
        fun needsDispatch(queue: RunnableQueue): Boolean

        fun dispatchTask(queue: RunnableQueue, task: Runnable)
    }

    val tasks = ConcurrentLinkedQueue<Runnable>()

    fun nextTask(): Runnable? = tasks.poll()
}

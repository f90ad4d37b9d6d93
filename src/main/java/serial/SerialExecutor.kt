package serial

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs tasks one after another on executor; each task (DispatchRunnable kind 17) schedules the next when it ends. */
class SerialExecutor(private val executor: Executor) {
    val lock = Any()
    val tasks = ArrayDeque<Runnable>()

    /** Hands the next queued task, if any, to executor. Called under lock. */
    fun scheduleNext() {
        tasks.poll()?.let { executor.execute(it) }
    }
}

package foreground

import constraints.ConstraintListening
import constraints.ConstraintsTracker
import events.StateEvent
import java.util.concurrent.Executor
import jobs.TaskJob
import spec.WorkSpec
import workids.WorkSpecIds

/** Tracks the constraints of work running in the foreground, by generational id (DispatchRunnable kind 15). */
class ForegroundDispatcher(
    val workManager: WorkManager,
    val constraintsTracker: ConstraintsTracker,
    val taskExecutor: TaskExecutor,
) : ConstraintListening.Listener {
    class WorkManager(val processor: Processor)

    /** The running workers by work spec id; read under lock. */
    class Processor {
        val lock = Any()
        val running = HashMap<String, Worker>()

        fun findWorker(workSpecId: String): Worker? = running[workSpecId]
    }

    class Worker(val workSpec: WorkSpec)

    class TaskExecutor(val dispatcher: Executor)

    val lock = Any()
    val workSpecById = HashMap<WorkSpecIds.GenerationalId, WorkSpec>()
    val trackedJobs = HashMap<WorkSpecIds.GenerationalId, TaskJob>()

    // Work whose constraints are no longer met stops being tracked.
    override fun onConstraintsStateChanged(workSpec: WorkSpec, event: StateEvent) {
        if (event.constraintsMet) return
        val id = WorkSpecIds.generationalId(workSpec)
        synchronized(lock) {
            workSpecById.remove(id)
            trackedJobs.remove(id)
        }?.cancel(null)
    }
}

package constraints

import coroutines.TaskDispatcher
import events.StateEvent
import jobs.TaskJob
import spec.WorkSpec

object ConstraintListening {
    fun interface Listener {
        fun onConstraintsStateChanged(workSpec: WorkSpec, event: StateEvent)
    }

    /** Each state tracker reports reaches listener for workSpec on dispatcher, until the returned job is cancelled. */
    @JvmStatic
    fun listen(tracker: ConstraintsTracker, workSpec: WorkSpec, dispatcher: TaskDispatcher, listener: Listener): TaskJob =
        tracker.add { event -> dispatcher.execute { listener.onConstraintsStateChanged(workSpec, event) } }
}

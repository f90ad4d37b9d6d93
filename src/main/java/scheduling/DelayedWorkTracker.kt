package scheduling

import spec.WorkSpec

/** Holds work until it is due; due work goes to immediateScheduler (DispatchRunnable kind 11). */
class DelayedWorkTracker(val immediateScheduler: Scheduler) {
    fun interface Scheduler {
        fun schedule(workSpec: WorkSpec)
    }

    companion object {
        const val TAG = "WM-DelayedWorkTracker"
    }
}

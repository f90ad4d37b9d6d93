package support

import work.WorkState

object StateConverters {
    /** The number a state is stored as in the workspec table. */
    @JvmStatic
    fun stateToInt(state: WorkState): Int =
        when (state) {
            WorkState.ENQUEUED -> 0
            WorkState.RUNNING -> 1
            WorkState.SUCCEEDED -> 2
            WorkState.FAILED -> 3
            WorkState.BLOCKED -> 4
            WorkState.CANCELLED -> 5
        }
}

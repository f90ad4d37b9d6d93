package sequential

import java.util.ArrayDeque
import java.util.logging.Logger

/** Tasks run one at a time by its worker (DispatchRunnable kind 12). state: 1 IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING. */
class SequentialExecutor {
    val queue = ArrayDeque<Runnable>()
    var state = 1
    var runCount = 0L

    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(SequentialExecutor::class.java.name)
    }
}

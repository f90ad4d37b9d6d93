package coroutines

import java.util.concurrent.Executor

/** The dispatcher of the task executor: its tasks run on executor. */
class TaskDispatcher(private val executor: Executor) : Executor by executor

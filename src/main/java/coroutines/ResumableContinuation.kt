package coroutines

import maindispatch.HandlerDispatcher

/**
 * A coroutine waiting for its delay to end. The dispatcher that ran the delay resumes it at once, on
 * the thread running the delay task, without dispatching it again; resume is told which one.
 */
class ResumableContinuation(private val resume: (dispatcher: Any) -> Unit) {
    fun resumeOn(dispatcher: LoopDispatcher) = resume(dispatcher)

    fun resumeOn(dispatcher: HandlerDispatcher) = resume(dispatcher)
}

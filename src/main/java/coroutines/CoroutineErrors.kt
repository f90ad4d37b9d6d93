package coroutines

import coroutinecontext.DispatchContext

object CoroutineErrors {
    /** A failure no one caught: the context's handler takes it, else the current thread's. */
    @JvmStatic
    fun handle(throwable: Throwable, context: DispatchContext) {
        val thread = Thread.currentThread()
        (context.exceptionHandler ?: thread.uncaughtExceptionHandler).uncaughtException(thread, throwable)
    }
}

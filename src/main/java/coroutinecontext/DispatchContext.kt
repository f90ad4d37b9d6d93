package coroutinecontext

/** A coroutine's context; exceptionHandler, when set, takes its uncaught failures. */
class DispatchContext(val exceptionHandler: Thread.UncaughtExceptionHandler?) {
    companion object {
        @JvmField
        val empty = DispatchContext(null)
    }
}

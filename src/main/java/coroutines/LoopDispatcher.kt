package coroutines

/** An event loop's dispatcher; continuations whose delay it ran resume on it (DispatchRunnable kind 13). */
class LoopDispatcher

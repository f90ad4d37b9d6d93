package work

/** A worker's result: the work failed. */
class FailureResult

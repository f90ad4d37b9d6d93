package work

/** A worker's result: the work succeeded. */
class SuccessResult

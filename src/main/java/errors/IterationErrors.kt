package errors

object IterationErrors {
    /** Called when next() is asked for past the end. */
    @JvmStatic
    fun onExhausted() {
        throw NoSuchElementException()
    }
}

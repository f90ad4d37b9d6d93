package app.window

/** A window layout backend: the consumers registered with it get the window's layout. */
interface WindowBackend {
    /** Unregisters consumer; a consumer that is not registered is ignored. */
    fun unregisterLayoutChangeCallback(consumer: WindowLayoutInfoConsumer)
}

package app.worker

/** A request to the service got no answer in time. */
class IpcTimeoutException(message: String) : Exception(message)

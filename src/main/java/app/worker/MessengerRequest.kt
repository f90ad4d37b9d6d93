package app.worker

import android.os.Bundle

/**
 * One request to the service: id matches the answer to it, what and data are sent. It ends once,
 * answered or failed; error holds the failure.
 */
class MessengerRequest(
    @JvmField val id: Int,
    @JvmField val what: Int,
    @JvmField val data: Bundle,
) {
    @JvmField var error: Exception? = null

    fun fail(exception: Exception) {
        error = exception
    }
}

// Stand-in for the workmanager plugin's generated reply handler (kind 23: executeTask): turns the
// Dart side's reply into a Boolean, or an exception when the call failed, for callback.
package replies

class ReplyForwarder(
    private val channelName: String,
    val kind: Int,
    private val callback: Function1<Any?, Any?>,
) {
    /** reply is [result], or [code, message, details] for an error; anything else means no listener. */
    fun reply(reply: Any?) {
        callback(
            when {
                reply !is List<*> -> IllegalStateException("channel-error: Unable to establish connection on channel: '$channelName'.")
                reply.size > 1 -> IllegalStateException("${reply[0]}: ${reply[1]}")
                reply[0] == null -> IllegalStateException("null-error: Flutter api returned null value for non-null return value.")
                else -> reply[0] as Boolean
            },
        )
    }
}

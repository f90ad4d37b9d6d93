// Stand-in for Flutter's BasicMessageChannel (kind 0), also holding the workmanager plugin's
// BackgroundWorker timeout (kind 1).
package messaging

import io.flutter.plugin.common.BinaryMessenger
import android.os.Handler
import work.bridge.FailureRunnable
import dev.fluttercommunity.workmanager.BackgroundWorker
import java.util.concurrent.atomic.AtomicBoolean
import replies.ReplyForwarder

class BasicMessageChannel private constructor(
    val kind: Int,
    val messenger: BinaryMessenger?,
    val name: String?,
    val codec: MessageCodec?,
    val scheduled: AtomicBoolean?,
    val handler: Handler?,
    val runnable: FailureRunnable?,
) {
    /** kind 0: the message channel [name] on [messenger]; this stand-in has no task queues. */
    constructor(messenger: BinaryMessenger, name: String, codec: MessageCodec, taskQueue: Any?, kind: Int) :
        this(kind, messenger, name, codec, null, null, null)

    /**
     * kind 1: the worker's timeout. [runnable] fails the worker if it runs; [scheduled] is true
     * while it is posted on [handler].
     */
    constructor(handler: Handler, worker: BackgroundWorker) :
        this(1, null, null, null, AtomicBoolean(false), handler, FailureRunnable(worker, 3))

    /** Sends message to the Dart side; its answer goes to reply. */
    fun send(message: Any?, reply: ReplyForwarder?) {
        messenger!!.send(name, codec!!.encodeMessage(message)) { answer -> reply?.reply(codec.decodeMessage(answer)) }
    }
}

package app.worker

import android.os.Message
import android.os.RemoteException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Kind 1 (the only kind made): sends the client's queued requests through its Messenger while it
 * is connected. Each sent request waits in pending and times out after 30 seconds
 * (DispatchRunnable kind 1). A failed send fails the client.
 */
class ServiceTask(
    @JvmField val client: MessengerIpcClient,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        while (true) {
            val request: MessengerRequest
            val messenger = synchronized(client) {
                if (client.state != 2) {
                    return
                }
                request = client.queue.poll() ?: return
                client.pending.put(request.id, request)
                (client.holder.executor as ScheduledExecutorService)
                    .schedule(DispatchRunnable(1, client, request), 30, TimeUnit.SECONDS)
                client.client!!
            }
            val message = Message.obtain()
            message.what = request.what
            message.arg1 = request.id
            message.data = request.data
            try {
                messenger.send(message)
            } catch (e: RemoteException) {
                client.fail(e.message)
            }
        }
    }
}

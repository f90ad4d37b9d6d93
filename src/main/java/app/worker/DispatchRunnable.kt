/*
 * Packs many small callbacks into one Runnable: kind picks one of twenty numbered behaviours in
 * run, plus a fallback that passes payload to a ValueConsumer. target and payload are untyped
 * slots that each kind casts in its own way. Most kinds change state in the objects they are
 * handed, mostly under those objects' own locks: a messenger client, a serial or sequential
 * executor, a result poster, a connection or sign-in coordinator, or worker constraint tracking.
 * Kinds 12 and 18 reuse target as mutable state while they loop, holding the task currently
 * running or the next one to run. The secondary constructors fix the kind and slot order for kinds
 * 10 and 12.
 */
package app.worker

import android.graphics.Typeface
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import apiclient.AccountAccessor
import apiclient.AccountAccessorProxy
import apiclient.AccountAccessorStub
import apiclient.Checks
import authinternal.AuthComponent
import authlisteners.AuthStateCallback
import authlisteners.IdTokenCallback
import caching.CacheHolder
import callbacks.ValueConsumer
import com.google.android.gms.common.api.internal.SignInCoordinator
import com.google.android.gms.common.api.internal.ClientConnection
import com.google.android.gms.internal.firebase_auth_api.EventQueueHolder
import com.google.android.gms.internal.firebase_auth_api.AuthEventQueue
import com.google.android.gms.internal.firebase_auth_api.AuthEventListener
import com.google.android.gms.internal.firebase_auth_api.PlatformEventHandler
import com.google.android.gms.internal.firebase_auth_api.AppStates
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import connection.ConnectionResult
import constraints.ConstraintListening
import coroutinecontext.DispatchContext
import coroutines.CoroutineErrors
import coroutines.LoopDispatcher
import coroutines.ResumableContinuation
import dispatching.RunnableQueue
import fonts.FontHolder
import foreground.ForegroundDispatcher
import java.util.Collections
import java.util.concurrent.ScheduledExecutorService
import java.util.logging.Level
import loading.PendingPostResult
import maindispatch.HandlerDispatcher
import platform.PlatformApp
import platform.PlatformEvent
import scheduling.DelayedWorkTracker
import sequential.SequentialExecutor
import serial.SerialExecutor
import app.parcel.ParcelableTriple
import spec.WorkSpec
import tokenrefresh.TokenRefreshTask
import tokenrefresh.TokenRefresher
import widgets.TypefaceTarget
import workapi.Constraints
import workapi.WorkLogger
import workids.WorkSpecIds

/**
 * A slot holding the wrong type for its kind only shows up when run casts it, as a
 * ClassCastException.
 */
class DispatchRunnable(
    @JvmField
    val kind: Int, @JvmField
    var target: Any?, @JvmField
    var payload: Any?,
) : Runnable {
    /**
     * Kind 15. Looks up the worker's spec under the processor lock and stops if findWorker returns
     * nothing or the spec's constraints equal NONE. Otherwise it stores the spec and starts a
     * constraint-listening job, both keyed by the generational id and both under the dispatcher
     * lock, so the two maps change together. A second call for the same id replaces both entries.
     */
    private fun updateCachedState() {
        val processor = (payload as ForegroundDispatcher).workManager.processor
        val workSpecId = target as String
        val workSpec =
            synchronized(processor.lock) {
                processor.findWorker(workSpecId)?.workSpec
            } ?: return

        if (Constraints.NONE == workSpec.constraints) {
            return
        }

        val dispatcher = payload as ForegroundDispatcher
        synchronized(dispatcher.lock) {
            dispatcher.workSpecById.put(WorkSpecIds.generationalId(workSpec), workSpec)
            val job =
                ConstraintListening.listen(
                    dispatcher.constraintsTracker,
                    workSpec,
                    dispatcher.taskExecutor.dispatcher as coroutines.TaskDispatcher,
                    dispatcher,
                )
            dispatcher.trackedJobs.put(WorkSpecIds.generationalId(workSpec), job)
        }
    }

    /**
     * Kind 16. Reloads the list for target and publishes only on a change, comparing and storing
     * under the holder's lock. Traced: null then [a] publishes [a]; [a] then [b] publishes [b];
     * [a] then null stores and publishes null. Null then null, or [a] then an equal [a], publish
     * nothing.
     */
    private fun refreshCachedList() {
        val cacheHolder = payload as CacheHolder
        synchronized(cacheHolder.lock) {
            val freshList = cacheHolder.source.load(target)
            val currentList = cacheHolder.current
            if (currentList == null && freshList != null) {
                cacheHolder.current = freshList
                cacheHolder.listener.publish(freshList)
            } else if (currentList != null && currentList != freshList) {
                cacheHolder.current = freshList
                cacheHolder.listener.publish(freshList)
            }
        }
    }

    /**
     * Kind 17. The next task is scheduled in finally, so a task that throws still lets the serial
     * executor move on; the exception then leaves run.
     */
    private fun runAndRelease() {
        try {
            (payload as Runnable).run()
        } finally {
            val executor = target as SerialExecutor
            synchronized(executor.lock) {
                executor.scheduleNext()
            }
        }
    }

    /**
     * Worker loop for kind 12. The first pass, under the queue lock, exits at once if the state is
     * already 4 (which toString names RUNNING), so only one worker drains at a time. Otherwise it
     * counts the run once and claims the queue. Each later pass polls one task. When the queue is
     * empty, it sets state 1 (IDLE) in the same locked block before leaving.
     */
    fun drainQueue() {
        var started = false
        var interrupted = false

        try {
            while (true) {
                val executor = payload as SequentialExecutor
                var nextRunnable: Runnable? = null
                var finished = false
                synchronized(executor.queue) {
                    if (!started) {
                        if (executor.state == 4) {
                            finished = true
                        } else {
                            executor.runCount++
                            executor.state = 4
                            started = true
                        }
                    }

                    if (!finished) {
                        nextRunnable = executor.queue.poll()
                        // target exposes the current task to toString and is cleared after the
                        // task finishes.
                        target = nextRunnable
                        if (nextRunnable == null) {
                            executor.state = 1
                            finished = true
                        }
                    }
                }

                if (finished) {
                    break
                }

                // Thread.interrupted clears the flag before each task, so an interrupt raised
                // during one task does not reach the next. The flags are combined and restored
                // once the loop ends.
                interrupted = interrupted or Thread.interrupted()
                try {
                    nextRunnable!!.run()
                } catch (e: RuntimeException) {
                    SequentialExecutor.logger.log(
                        Level.SEVERE,
                        "Exception while executing runnable $nextRunnable",
                        e,
                    )
                } finally {
                    target = null
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    override fun run() {
        when (kind) {
            // A service connection arrived. A null binder fails the client. Otherwise the binder
            // is wrapped in a Messenger, state becomes 2 and a ServiceTask of kind 1 is queued on
            // the holder's executor, all while holding the client's lock.
            0 -> {
                val client = target as MessengerIpcClient
                val binder = payload as IBinder?
                synchronized(client) {
                    if (binder == null) {
                        client.fail("Null service connection")
                    } else {
                        try {
                            client.client = android.os.Messenger(binder)
                        } catch (e: RemoteException) {
                            client.fail(e.message)
                            // Leaves without setting state 2 or queuing the task.
                            return
                        }
                        client.state = 2
                        (client.holder.executor as ScheduledExecutorService)
                            .execute(ServiceTask(client, 1))
                    }
                }
            }

            // Timeout for one request. It acts only if the id is still pending, so a request
            // answered before the timer fires is left alone. A timed-out request is removed before
            // it is failed, and then the queue is processed again.
            1 -> {
                val client = target as MessengerIpcClient
                val requestId = (payload as MessengerRequest).id
                synchronized(client) {
                    val request = client.pending.get(requestId)
                    if (request != null) {
                        Log.w(
                            "MessengerIpcClient",
                            StringBuilder(31).append("Timing out request: ").append(requestId).toString(),
                        )
                        client.pending.remove(requestId)
                        request.fail(IpcTimeoutException("Timed out waiting for response"))
                        client.processQueue()
                    }
                }
            }

            // Delivers a loaded result. A cancelled request, or one that is no longer the poster's
            // pending request, only clears the poster's active slot if it holds that request and
            // schedules the next load. The current pending request delivers data unless the poster
            // is cancelled: set directly on the main looper, posted from any other thread. Every
            // path ends with request.state = 3.
            2 -> {
                val request = payload as PendingPostResult
                val data = target
                if (request.isCancelled.get()) {
                    val poster = request.poster
                    if (poster.activeRequest === request) {
                        SystemClock.uptimeMillis()
                        poster.activeRequest = null
                        poster.scheduleNext()
                    }
                } else {
                    val poster = request.poster
                    if (poster.pendingRequest !== request) {
                        if (poster.activeRequest === request) {
                            SystemClock.uptimeMillis()
                            poster.activeRequest = null
                            poster.scheduleNext()
                        }
                    } else if (!poster.cancelled) {
                        SystemClock.uptimeMillis()
                        poster.pendingRequest = null
                        val liveData = poster.liveData
                        if (liveData != null) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveData.setValue(data)
                            } else {
                                liveData.postValue(data)
                            }
                        }
                    }
                }
                request.state = 3
            }
            3 -> {
                val result = target as ConnectionResult
                val connection = payload as ClientConnection
                val manager = connection.manager
                val client = connection.client
                // With no callback for connection.apiKey nothing happens. A non-zero error code is
                // passed on unchanged. A SecurityException from the broker disconnects the client
                // and reports code 10.
                val callback = manager.connections.get(connection.apiKey)

                if (callback != null) {
                    if (result.errorCode == 0) {
                        // connected is set before any service request. A sign-in client waits here
                        // for an account accessor, which kind 4 stores, and kind 4 requests the
                        // service itself once connected is true. So whichever of the two runs last
                        // makes the request.
                        connection.connected = true
                        if (client.requiresSignIn()) {
                            if (connection.connected) {
                                val info = connection.accountAccessor
                                if (info != null) {
                                    client.getRemoteService(info, connection.scopes)
                                }
                            }
                        } else {
                            try {
                                val scopes = if (client.requiresSignIn()) client.scopes else Collections.EMPTY_SET
                                client.getRemoteService(null, scopes)
                            } catch (e: SecurityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e)
                                client.disconnect("Failed to get service from broker.")
                                callback.onConnectionFailed(ConnectionResult(10, null, null), null)
                            }
                        }
                    } else {
                        callback.onConnectionFailed(result, null)
                    }
                }
            }

            4 -> {
                val coordinator = payload as SignInCoordinator
                val reply = target as ParcelableTriple
                val status = reply.payload
                // A failed status, or an account result with a non-zero code, is forwarded.
                // The sign-in client is disconnected before the early return, so on every path.
                if (status.errorCode == 0) {
                    val accountInfo = reply.extra
                    Checks.checkNotNull(accountInfo)
                    val accountResult = accountInfo.connectionResult
                    if (accountResult.errorCode != 0) {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: $accountResult", Exception())
                        coordinator.connection.reportFailure(accountResult)
                        coordinator.signInClient.disconnect()
                        return
                    }
                    val connection = coordinator.connection
                    // A binder from this process is used through its local interface; any other
                    // binder is wrapped in a proxy for the account accessor descriptor.
                    val binder = accountInfo.accessorBinder
                    val accountAccessor: AccountAccessor? =
                        if (binder == null) {
                            null
                        } else {
                            // Reads the stub's static field, which initialises the stub class.
                            AccountAccessorStub.DESCRIPTOR
                            val localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")
                            if (localInterface is AccountAccessor) {
                                localInterface
                            } else {
                                AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 3)
                            }
                        }
                    val scopes = coordinator.scopes
                    // A missing accessor or scope set fails the connection with code 4 rather than
                    // storing nulls.
                    if (accountAccessor == null || scopes == null) {
                        Log.wtf(
                            "GoogleApiManager",
                            "Received null response from onSignInSuccess",
                            Exception(),
                        )
                        connection.reportFailure(ConnectionResult(4, null, null))
                    } else {
                        connection.accountAccessor = accountAccessor
                        connection.scopes = scopes
                        // The accessor and scopes are stored either way, but the service is
                        // requested at once only when the client is connected.
                        if (connection.connected) {
                            connection.client.getRemoteService(accountAccessor, scopes)
                        }
                    }
                } else {
                    coordinator.connection.reportFailure(status)
                }
                coordinator.signInClient.disconnect()
            }
            // Hands the first queued event to the listener without removing it, under the events
            // lock. An empty queue does nothing.
            5 -> {
                val holder = (payload as EventQueueHolder).queue as AuthEventQueue
                synchronized(holder.events) {
                    if (!holder.events.isEmpty()) {
                        (target as AuthEventListener).onAuthEvent(holder.events.get(0))
                    }
                }
            }
            6 -> {
                val appInstance = target as AppStates
                val appName = payload as String
                val state = appInstance.states.get(appName)
                if (state != null) {
                    // start runs only while the state is not started, but refresh runs whenever a
                    // state exists.
                    if (!state.started) {
                        appInstance.start(appName)
                    }
                    appInstance.refresh(appName)
                }
            }
            // Kinds 7 to 9 only forward payload to the handler or callback held in target.
            7 -> {
                (target as PlatformEventHandler).handle(payload as PlatformEvent)
            }
            8 -> {
                (target as AuthStateCallback).onAuthStateChanged(payload as FirebaseAuth)
            }

            9 -> {
                (target as IdTokenCallback).onIdTokenChanged(payload as FirebaseAuth)
            }

            10 -> {
                val app = PlatformApp.getInstance(target as String)
                app.getComponent(AuthComponent::class.java) as AuthComponent
                val auth = FirebaseAuth.getInstance(app)
                // Refreshing starts only when there is a current user. Failures go to a
                // TokenRefreshTask of kind 3.
                if (auth.getCurrentUser() != null) {
                    // Passing true asks for a new token even if the cached one is still valid.
                    // This runnable itself is handed to the failure listener.
                    val task: Task<*> = auth.getAccessToken(true)
                    TokenRefresher.logger.debug("Token refreshing started")
                    task.addOnFailureListener(TokenRefreshTask(this, 3))
                }
            }

            // Logs the spec's id, then passes the delayed spec to the immediate scheduler.
            11 -> {
                val workSpec = target as WorkSpec
                WorkLogger.get().debug(DelayedWorkTracker.TAG, "Scheduling work ${workSpec.id}")
                (payload as DelayedWorkTracker).immediateScheduler.schedule(workSpec)
            }

            12 -> {
                try {
                    drainQueue()
                } catch (e: Error) {
                    synchronized((payload as SequentialExecutor).queue) {
                        (payload as SequentialExecutor).state = 1
                    }
                    throw e
                }
            }

            // Kinds 13 and 14 both resume a continuation on a dispatcher, but with the slots
            // swapped: 13 keeps the continuation in payload, 14 keeps it in target.
            13 -> {
                (payload as ResumableContinuation).resumeOn(target as LoopDispatcher)
            }

            14 -> {
                (target as ResumableContinuation).resumeOn(payload as HandlerDispatcher)
            }

            15 -> {
                updateCachedState()
            }

            16 -> {
                refreshCachedList()
            }

            17 -> {
                runAndRelease()
            }

            // Runs target, then keeps taking tasks from the queue. A throwable from one task goes
            // to the coroutine error handler and the loop continues, and an empty queue ends run
            // without redispatch. Traced with needsDispatch true: tasks 1 to 16 run, task 17 is
            // stored in target, the condition fails, and this same runnable is dispatched again to
            // run it. With needsDispatch false, the loop continues and asks again after every
            // further task.
            18 -> {
                val queue = payload as RunnableQueue
                val dispatcher = queue.dispatcher
                var executions = 0

                // After 16 tasks, hands the rest back to the dispatcher when it asks for a dispatch.
                do {
                    try {
                        (target as Runnable).run()
                    } catch (throwable: Throwable) {
                        CoroutineErrors.handle(throwable, DispatchContext.empty)
                    }
                    val nextTask = queue.nextTask() ?: return
                    target = nextTask
                } while (++executions < 16 || !dispatcher.needsDispatch(queue))
                dispatcher.dispatchTask(queue, this)
            }

            // Applies the typeface to the holder's owner, which must be a TypefaceTarget.
            19 -> {
                val holder = target as FontHolder
                val typeface = payload as Typeface
                (holder.owner as TypefaceTarget).applyTypeface(typeface)
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as ValueConsumer<Any?>).accept(payload)
            }
        }
    }

    /**
     * For kind 12, shows the running task while drainQueue holds one in target, and otherwise
     * names the executor state; values other than 1 to 4 print as null. Other kinds use the
     * default string.
     */
    override fun toString(): String =
        when (kind) {
            12 -> {
                val running = target as Runnable?
                if (running != null) {
                    "SequentialExecutorWorker{running=$running}"
                } else {
                    val state = (payload as SequentialExecutor).state
                    StringBuilder("SequentialExecutorWorker{state=")
                        .append(
                            when (state) {
                                1 -> "IDLE"
                                2 -> "QUEUING"
                                3 -> "QUEUED"
                                4 -> "RUNNING"
                                else -> "null"
                            },
                        ).append("}")
                        .toString()
                }
            }

            else -> super.toString()
        }

    // Constructors
    constructor(kind: Int) : this(kind, null, null)

    /**
     * Builds the kind 12 worker; target stays empty until drainQueue fills it.
     */
    constructor(executor: SequentialExecutor) : this(12, null, executor)

    /**
     * Kind 10 reads the app name from target, so this id is what PlatformApp.getInstance receives.
     * The refresher goes in payload.
     */
    constructor(refresher: TokenRefresher, tokenId: String) : this(10, tokenId, refresher) {
        Checks.checkNotEmpty(tokenId)
    }

    // Takes payload before target; the flag only tells this overload apart from the primary one.
    constructor(payload: Any?, target: Any?, kind: Int, reversed: Boolean) : this(kind, target, payload)
}

/*
 * Exercises DispatchRunnable, whose first argument picks the branch run on its target and payload,
 * against an IPC client, result posters, connection and sign-in coordinators, auth events and a
 * token refresher. Component factories, upload continuations, parcelables and comparators are also
 * covered. Most tests log side effects into the shared got list and compare the whole list once at
 * the end, so the order of entries matters. broker and coord are created anew for each test
 * instance, and coord's manager maps the key k to a connection that logs error codes.
 */
package app.parcel

import android.content.Intent
import android.os.*
import androidx.lifecycle.MutableLiveData
import apiclient.*
import app.alarm.*
import app.worker.*
import app.worker.MessengerRequest as Req
import authinternal.*
import com.google.android.gms.common.api.*
import com.google.android.gms.common.api.internal.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.android.gms.tasks.*
import com.google.firebase.auth.FirebaseAuth
import connection.ConnectionResult
import components.*
import functions.*
import java.net.URL
import java.util.concurrent.*
import loading.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.*
import sorting.*
import upload.*

@RunWith(RobolectricTestRunner::class)
class PlayServicesTest {
    // Callback log in call order; each test asserts its entire contents, so an extra or missing
    // callback changes the result.
    private val got = mutableListOf<Any?>()
    private val main = Looper.getMainLooper()
    // Builds a DispatchRunnable and runs it at once on the test thread.
    private fun run(kind: Int, target: Any?, payload: Any?) = DispatchRunnable(kind, target, payload).run()
    private fun cr(code: Int) = ConnectionResult(code, null, null)
    // Writes the parcelable, rewinds to position 0 and reads it back with the creator; without the
    // rewind the read would start past the written data.
    private fun <T : Parcelable> back(p: T, c: Parcelable.Creator<T>) =
        Parcel.obtain().let { p.writeToParcel(it, 0); it.setDataPosition(0); c.createFromParcel(it) }
    private val broker = object : BrokerClient {
        // connectionResults flips these to steer branches: deny makes getRemoteService throw
        // SecurityException, and a successful call logs the accessor and scopes as one pair.
        var signIn = false; var deny = false
        override val scopes = setOf("s")
        override fun requiresSignIn() = signIn
        override fun getRemoteService(a: AccountAccessor?, s: Set<*>?) { if (deny) throw SecurityException(); got.add(listOf(a, s)) }
        override fun disconnect(reason: String) { got += reason }
    }
    // The connection registered under k appends each failure's error code to got; a
    // ClientConnection keyed none has no entry, so its failures log nothing.
    private val coord = ClientConnection(broker, "k", ClientConnection.Manager()).also { it.manager.connections["k"] = ApiConnection { r, _ -> got += r.errorCode } }

    @Test fun ipcConnectsAndTimesOut() {
        val pool = ScheduledThreadPoolExecutor(1)
        val client = MessengerIpcClient(MessengerIpcClient.Holder(pool))
        val req = Req(7, 1, Bundle())
        client.queue += req
        // Kind 0 with a binder sends the queued request; the handler logs arg1, which must equal
        // the request id 7.
        run(0, client, Messenger(Handler(main) { got += it.arg1; true }).binder)
        // Waiting on an empty task lets anything the client already queued on the single pool
        // thread finish before shutdown; idling the main looper then delivers the message.
        pool.submit {}.get(); pool.shutdownNow(); shadowOf(main).idle()
        assertEquals(listOf(7), got); assertEquals(2, client.state); assertSame(req, client.pending[7])
        // Kind 1 times out a request: the pending one gets an IpcTimeoutException and state
        // becomes 3, while id 8, never pending, leaves the asserted results unchanged.
        run(1, client, req); run(1, client, Req(8, 1, Bundle()))
        assertTrue(req.error is IpcTimeoutException); assertEquals(3, client.state)
        // Kind 0 with a null binder fails the queued request with the message Null service
        // connection and sets state 4.
        val other = Req(9, 1, Bundle()); client.queue += other; run(0, client, null)
        assertEquals(4, client.state); assertEquals("Null service connection", other.error!!.message)
    }

    @Test fun postsLoadResults() {
        val poster = ResultPoster({ got += it }) { "x" }
        val live = MutableLiveData<Any?>(); poster.liveData = live
        val r = PendingPostResult(poster); poster.pendingRequest = r
        // Kind 2 delivers d for the pending request: live data gets d, pendingRequest is cleared
        // and the request moves to state 3.
        run(2, "d", r)
        assertEquals("d", live.value); assertNull(poster.pendingRequest); assertEquals(3, r.state)
        val next = PendingPostResult(poster); poster.pendingRequest = next
        // Delivering for r again while next is pending logs nothing.
        run(2, "e", r); assertEquals(listOf<Any>(), got)
        // With r cancelled and active, delivery clears activeRequest and hands next to the
        // poster's first callback instead of posting e.
        r.isCancelled.set(true); poster.activeRequest = r; run(2, "e", r)
        assertNull(poster.activeRequest); assertEquals(listOf(next), got); assertEquals("d", live.value)
        // Once the poster is cancelled, live data stays d, but next still reaches state 3.
        poster.cancelled = true; run(2, "f", next); assertEquals("d", live.value); assertEquals(3, next.state)
    }

    @Test fun connectionResults() {
        // Code 5 goes to the connection, which logs 5; code 0 with no sign-in needed asks the
        // broker with a null accessor and empty scopes.
        run(3, cr(5), coord); run(3, cr(0), coord)
        // A SecurityException from the broker leads to a disconnect with the message Failed to get
        // service from broker.
        broker.deny = true; run(3, cr(0), coord)
        // With sign-in required and no accessor set, a code-0 result reaches the connection as
        // code 10.
        broker.deny = false; broker.signIn = true; run(3, cr(0), coord)
        coord.accountAccessor = AccountAccessorStub(); coord.scopes = setOf("d"); run(3, cr(0), coord)
        // No connection is registered for none, so this failure adds nothing to the expected list.
        run(3, cr(5), ClientConnection(broker, "none", coord.manager))
        assertEquals(listOf(5, listOf(null, emptySet<Any>()), "Failed to get service from broker.", 10, listOf(coord.accountAccessor, setOf("d"))), got)
    }

    @Test fun signInResponses() {
        val signIn = SignInCoordinator({ got += "off" }, coord)
        // Builds a reply with an outer result code and a payload that holds the accessor binder
        // and an inner result with the account code.
        fun reply(code: Int, binder: IBinder?, account: Int = 0) = ParcelableTriple(1, cr(code), ParcelPayload(binder, cr(account)))
        val stub = AccountAccessorStub()
        // Before scopes are set and while coord is not connected, even a code-0 reply makes the
        // connection log 4.
        run(4, reply(0, stub), signIn)
        signIn.scopes = setOf("s"); coord.connected = true; run(4, reply(0, stub), signIn)
        assertSame(stub, coord.accountAccessor)
        // A plain Binder is wrapped in AccountAccessorProxy, and an outer code 6 or an inner code
        // 7 is forwarded to the connection; every reply is followed by the off callback.
        run(4, reply(0, Binder()), signIn); run(4, reply(6, null), signIn); run(4, reply(0, null, 7), signIn)
        assertTrue(coord.accountAccessor is AccountAccessorProxy)
        assertEquals(listOf(4, "off", listOf(stub, setOf("s")), "off", listOf(coord.accountAccessor, setOf("s")), "off", 6, "off", 7, "off"), got)
    }

    @Test fun authEvents() {
        val ev5 = AuthEventQueue(); val e = AuthEvent("t", "1"); val n = AuthEventListener { got += it }
        // A run on the empty queue logs nothing; after two events are queued, one run delivers
        // only the first, e.
        run(5, n, EventQueueHolder(ev5)); ev5.events += listOf(e, AuthEvent("u", "2")); run(5, n, EventQueueHolder(ev5))
        val states = AppStates(); val s = AppState(); states.states["a"] = s
        // Two runs for a leave it started with refreshCount 2; the unknown name b changes nothing
        // that is checked.
        run(6, states, "a"); run(6, states, "a"); run(6, states, "b")
        assertTrue(s.started); assertEquals(2, s.refreshCount)
        val ev = PlatformEvent(String::class.java, "p"); run(7, PlatformEventHandler { got += it }, ev)
        val auth = FirebaseAuth { throw Exception("offline") }
        // Kinds 8 and 9 hand the auth object itself to the state and token callbacks, even though
        // its lambda throws.
        run(8, authlisteners.AuthStateCallback { got += it }, auth); run(9, authlisteners.IdTokenCallback { got += it }, auth)
        assertEquals(listOf(e, ev, auth, auth), got)
        // The app named app is set up with auth under both AuthComponent and FirebaseAuth before
        // the refresher runs for that name.
        PlatformApp.initialize(PlatformApp("app", mapOf(AuthComponent::class.java to auth, FirebaseAuth::class.java to auth)))
        val refresh = DispatchRunnable(tokenrefresh.TokenRefresher("app", Handler(main)), "app")
        // With no user, a refresh run leaves the main looper with no scheduled task time; once
        // user is set, the run schedules one.
        refresh.run(); assertEquals(0L, shadowOf(main).nextScheduledTaskTime.toMillis())
        auth.user = "u"; refresh.run(); assertNotEquals(0L, shadowOf(main).nextScheduledTaskTime.toMillis())
    }

    @Test fun buildsComponents() {
        // Four qualifiers built from the same arguments, each mapped to ex in the container.
        val q = List(4) { Qualified(Annotation::class.java, Executor::class.java) }
        val ex = ScheduledThreadPoolExecutor(0)
        val app = PlatformApp("a", mapOf()); val c = ComponentContainer().put(PlatformApp::class.java, app)
        q.forEach { c.put(it, ex) }
        // This kind builds an ExecutorsComponent that takes the app and the scheduled executor
        // from the container.
        val ac = ForwardingCallback(q[0], q[1], q[2], q[3], 0).create(c) as ExecutorsComponent
        assertSame(app, ac.app); assertSame(ex, ac.scheduledExecutor)
        // Factory kind 0 yields a FunctionsComponent holding the app, kind 1 a shared component
        // whose provider uses ex as lightweight executor, and kind 2 one using ex as blocking
        // executor.
        fun f(k: Int) = FunctionsComponentFactory(q[0], q[1], k).create(c)
        assertSame(app, (f(0) as FunctionsComponent).app)
        assertSame(ex, ((f(1) as SharedFunctionsComponent).factory.functionsProvider.get() as FunctionsComponent).lightweightExecutor)
        assertSame(ex, (f(2) as FunctionsComponent).blockingExecutor)
    }

    @Test fun thenStartsUploads() {
        val up = object : HttpUploader("https://h/f/", null) {
            // upload returns its own arguments, so each result shows the URL, body and listeners
            // it received.
            override fun upload(u: URL, b: Any?, i: UploadInfo, p: UploadProgressListener): Task<*> = Tasks.forResult(listOf("$u", b, i, p))
        }
        val i = UploadInfo("t", "c"); val p = UploadProgressListener { _, _ -> }; val err = Exception()
        // Continues task through a ForwardingCallback with target to, body 1, listener p and kind
        // k.
        fun t(k: Int, to: Any, task: Task<*>) = ForwardingCallback(up, to, 1, p, k).then(task) as Task<*>
        assertEquals(listOf("https://h/f/go", 1, i, p), t(2, "go", Tasks.forResult(i)).result)
        assertEquals(listOf("https://x/y", 1, i, p), t(0, URL("https://x/y"), Tasks.forResult(i)).result)
        // For both kinds a failed input task comes back failed with the very same exception.
        for ((k, to) in listOf(0 to URL("https://x"), 2 to "go")) assertSame(err, t(k, to, Tasks.forException<Any>(err)).exception)
    }

    @Test fun parcelsRoundTrip() {
        // The fields survive the round trip and give RESULT_SUCCESS, while StatusIntentResult(0,
        // -1, null) reports RESULT_INTERNAL_ERROR.
        val a = back(StatusIntentResult(1, 0, Intent("go")), StatusIntentResult.CREATOR)
        assertEquals(listOf(1, 0, "go"), listOf(a.code, a.resultCode, a.data.action)); assertSame(Status.RESULT_SUCCESS, a.status)
        assertSame(Status.RESULT_INTERNAL_ERROR, StatusIntentResult(0, -1, null).status)
        // An empty message with a list still gives success; a null message and list give internal
        // error after the round trip.
        val b = back(StatusListResult("", arrayListOf("x", "y")), StatusListResult.CREATOR)
        assertEquals(listOf("", listOf("x", "y")), listOf(b.message, b.items)); assertSame(Status.RESULT_SUCCESS, b.status)
        assertSame(Status.RESULT_INTERNAL_ERROR, back(StatusListResult(null, null), StatusListResult.CREATOR).status)
        val bi = Binder()
        // The nested result and payload are rebuilt, and the binder comes back as the same object.
        val c = back(ParcelableTriple(3, ConnectionResult(2, null, "m"), ParcelPayload(bi, cr(4))), ParcelableTriple.CREATOR)
        assertEquals(listOf(3, 2, "m", bi, 4), listOf(c.id, c.payload.errorCode, c.payload.message, c.extra.accessorBinder, c.extra.connectionResult.errorCode))
    }

    @Test fun sortsEachKind() {
        // Sorts values listed in descending order and expects the exact reverse, so each
        // comparator must sort ascending by the key f extracts.
        fun <T> s(c: Comparator<*>, vararg x: T, f: (T) -> Any) = assertEquals(x.reversed().map(f), x.sortedWith(c as Comparator<T>).map(f))
        // Only scheduledAtMillis differs between records.
        fun rec(at: Long) = AlarmNativeRecord("e", 0, "", "", "", at, "", "", "", null, false, false, null, null)
        s(SortComparator(0), rec(2), rec(1)) { it.scheduledAtMillis }
        // Kinds 1, 2 and 5 all sort map entries by key.
        for (k in listOf(1, 2, 5)) s(SortComparator(k), *mapOf(2 to 0, 1 to 0).entries.toTypedArray()) { it.key }
        s(SortComparator(3), IndexedEntry(2), IndexedEntry(1)) { it.index }
        s(SortComparator(4), IndexedValue(2), IndexedValue(1)) { it.index }
        // An unknown kind 9 and DEFAULT both sort scopes by scopeUri.
        for (c in listOf(SortComparator(9), SortComparator.DEFAULT)) s(c, Scope("b"), Scope("a")) { it.scopeUri }
    }

    // asBinder must return the wrapped binder itself, not a copy or proxy.
    @Test fun wrapsBinder() = Binder().let { assertSame(it, BinderServiceClient(it, "d", 0).asBinder()) }
}

/*
 * Exercises credential sign-in pieces under Robolectric: the Google ID option bundles, the ID
 * token parser, the two flows that start HiddenActivity through ResultAction, failure forwarding
 * and PairInvoker. The flows and the forwarding callback report to one shared callback that
 * collects errors into a list, so assertions count what reached it. Work runs on a direct executor
 * unless a test queues tasks itself. launch picks the flow: kind 0 sends a SignInLaunch and
 * expects type BEGIN_SIGN_IN, and kind 1 sends the pending intent itself and expects
 * SIGN_IN_INTENT.
 */
package credentials

import android.app.*
import android.content.*
import android.net.Uri
import android.os.*
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import app.alarm.AlarmException
import app.alarm.ForwardingCallback
import auth.SignInLaunch
import androidx.credentials.CredentialManagerCallback
import controllers.SignInIntentController
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import work.bridge.*

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    val app = RuntimeEnvironment.getApplication()
    // JUnit builds a new instance for each test, so this list starts empty in every test.
    val errors = mutableListOf<Exception>()
    val callback = CredentialManagerCallback { errors.add(it) }
    val receiver = ResultReceiver(null)
    val pending = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
    // Prefix of every Google ID bundle key; read joins it to each short key.
    val k = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_"
    // Runs each task on the calling thread, so callback effects are visible as soon as launch
    // returns.
    val direct = Executor { it.run() }
    val act = Robolectric.buildActivity(Activity::class.java).get()

    class Failing(base: Context, val onStart: () -> Unit = {}) : ContextWrapper(base) {
        // Runs onStart before throwing, which lets failedLaunch cancel the signal at the moment of
        // launch.
        override fun startActivity(intent: Intent?) { onStart(); throw ActivityNotFoundException() }
    }

    fun launch(kind: Int, context: Context, signal: CancellationSignal = CancellationSignal()) {
        if (kind == 0) ResultAction(0, signal, BeginSignInController(context, receiver, direct, callback)).invoke(SignInLaunch(pending))
        else ResultAction(1, signal, SignInIntentController(context, receiver, direct, callback)).invoke(pending)
    }

    fun read(b: Bundle, vararg keys: String) = keys.map { b.get(k + it) }

    @Test fun googleIdOption() {
        val o = GoogleIdOption("cid", "n", true, false)
        for (b in listOf(o.requestData, o.candidateQueryData))
            assertEquals(listOf("cid", "n", true, false), read(b, "SERVER_CLIENT_ID", "NONCE", "FILTER_BY_AUTHORIZED_ACCOUNTS", "AUTO_SELECT_ENABLED"))
        assertEquals("serverClientId should not be empty",
            assertThrows(IllegalArgumentException::class.java) { GoogleIdOption("", null, false, false) }.message)
    }

    @Test fun signInWithGoogleOption() {
        val b = GetSignInWithGoogleOption("cid", "n", "x.com").requestData
        assertEquals(listOf("cid", "n", "x.com"), read(b, "SERVER_CLIENT_ID", "NONCE", "HOSTED_DOMAIN_FILTER"))
        assertThrows(IllegalArgumentException::class.java) { GetSignInWithGoogleOption("", null, null) }
    }

    @Test fun tokenParser() {
        val uri = Uri.parse("https://x/p")
        val b = Bundle().apply {
            putString(k + "ID", "a@b.c"); putString(k + "ID_TOKEN", "tok")
            putParcelable(k + "PROFILE_PICTURE_URI", uri)
        }
        val c = GoogleIdTokenParser.fromBundle(b)
        // Only ID, token and picture are present; the other profile fields come back null rather
        // than failing.
        assertEquals(listOf("a@b.c", "tok", null, null, null, uri, null),
            c.run { listOf(id, idToken, displayName, familyName, givenName, profilePictureUri, phoneNumber) })
        assertEquals(uri, GoogleIdTokenParser.readParcelable(b, k + "PROFILE_PICTURE_URI", Uri::class.java))
        b.remove(k + "ID_TOKEN")
        // With ID_TOKEN removed, parsing fails with GoogleIdTokenParsingException wrapping a
        // NullPointerException.
        assertTrue(assertThrows(GoogleIdTokenParsingException::class.java) { GoogleIdTokenParser.fromBundle(b) }.cause is NullPointerException)
    }

    @Test fun flowsStartHiddenActivity() {
        for ((kind, type) in listOf(0 to "BEGIN_SIGN_IN", 1 to "SIGN_IN_INTENT")) {
            launch(kind, act)
            // nextStartedActivity takes the intent off Robolectric's queue, so each iteration sees
            // only its own launch.
            val intent = Shadows.shadowOf(app).nextStartedActivity
            assertEquals(HiddenActivity::class.java.name, intent.component!!.className)
            // The started intent carries the flow type, the result receiver and the pending intent
            // under these extras.
            assertEquals(listOf(type, receiver, pending), listOf("TYPE", "RESULT_RECEIVER", "EXTRA_FLOW_PENDING_INTENT").map { intent.extras!!.get(it) })
        }
    }

    @Test fun providerFailure() {
        val q = mutableListOf<Runnable>()
        val failure = IllegalStateException()
        // The failure is posted to the executor, not delivered inline: nothing reaches the
        // callback until the queued task runs.
        ForwardingCallback(null, CancellationSignal(), Executor { q.add(it) }, callback, 0).onFailure(failure)
        assertTrue(errors.isEmpty())
        q.single().run()
        assertSame(failure, errors.single())
    }

    @Test fun pairInvoker() {
        for (kind in 0..2) {
            // For kinds 0 to 2, invoke returns an AlarmException whose detail is its first
            // argument and whose message is its second.
            val e = PairInvoker(2, null, null, "f", "f()", 0, kind).invoke("T", "m") as AlarmException
            assertEquals("T" to "m", e.detail to e.message)
        }
    }

    @Test fun cancelled() {
        val cancelled = CancellationSignal().apply { cancel() }
        // With the signal already cancelled, neither flow starts an activity and the forwarded
        // failure is dropped, so the callback sees nothing.
        for (kind in 0..1) launch(kind, act, cancelled)
        ForwardingCallback(null, cancelled, direct, callback, 0).onFailure(Exception())
        assertNull(Shadows.shadowOf(app).nextStartedActivity)
        assertTrue(errors.isEmpty())
    }

    @Test fun failedLaunch() {
        for (kind in 0..1) launch(kind, Failing(app))
        // Each launch whose startActivity throws reaches the callback once as an AlarmException:
        // two kinds give two errors.
        assertEquals(2, errors.size)
        assertTrue(errors.all { it is AlarmException })
        // When the signal is cancelled inside startActivity, the thrown launch failure is not
        // reported, so the count stays at two.
        for (kind in 0..1) CancellationSignal().let { s -> launch(kind, Failing(app) { s.cancel() }, s) }
        assertEquals(2, errors.size)
    }
}

package controllers

import android.content.Context
import android.os.ResultReceiver
import androidx.credentials.CredentialManagerCallback
import java.util.concurrent.Executor

// The sign-in-intent flow: the context that starts the hidden activity, the receiver of its result, and
// the caller's callback with the executor it is called on.
public class SignInIntentController(
    val context: Context,
    val launcher: ResultReceiver,
    private val callbackExecutor: Executor,
    val callback: CredentialManagerCallback
) {
    fun executor(): Executor = callbackExecutor
}

// Stand-in for androidx.credentials' CredentialProviderPlayServicesImpl: the Play services credential
// provider; only its failure listener's body.
package androidx.credentials.playservices;

import android.os.CancellationSignal;

import androidx.credentials.CredentialManagerCallback;

import cancellation.CancellationChecks;

import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl {
   /** Unless the flow was cancelled, the failure reaches the callback on the executor. */
   public static void reportFailure(CredentialProviderPlayServicesImpl impl, CancellationSignal signal, Executor executor, CredentialManagerCallback callback, Exception exception) {
      if (CancellationChecks.isCanceled(signal)) {
         return;
      }
      executor.execute(() -> callback.onError(exception));
   }
}

// Stand-in for androidx.credentials' CredentialProviderPlayServicesImpl: the Play services credential
// provider; only its failure listener's lambda body.
package androidx.credentials.playservices;

import android.os.CancellationSignal;

import b0.d_2;

import cancellation.CancellationChecks;

import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl {
   /** Unless the flow was cancelled, the failure reaches the callback on the executor. */
   public static void $r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y(CredentialProviderPlayServicesImpl impl, CancellationSignal signal, Executor executor, d_2 callback, Exception exception) {
      if (CancellationChecks.isCanceled(signal)) {
         return;
      }
      executor.execute(() -> callback.onError(exception));
   }
}

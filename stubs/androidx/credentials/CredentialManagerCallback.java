// Stand-in for androidx.credentials' CredentialManagerCallback: where a credential flow reports.
package androidx.credentials;

public interface CredentialManagerCallback {
   void onError(Exception exception);
}

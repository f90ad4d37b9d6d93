// Stand-in for androidx.credentials' CredentialManagerCallback: where a credential flow reports.
package b0;

public interface d_2 {
   void onError(Exception exception);
}

/*
 * Credential request option for a Google ID token, built from a server client id, a nonce and two
 * account-selection flags that are encoded into the request bundles.
 */
package credentials;

import androidx.credentials.CredentialOption;

import kotlin.collections.SetsKt;

public final class GoogleIdOption extends CredentialOption {
   public final boolean autoSelectEnabled;
   public final String nonce;
   public final String serverClientId;
   public final boolean filterByAuthorizedAccounts;

   public GoogleIdOption(String serverClientId, String nonce, boolean filterByAuthorizedAccounts, boolean autoSelectEnabled) {
      // The bundle factory runs twice with identical arguments, and autoSelectEnabled is also
      // passed directly as the third superclass argument, where GetSignInWithGoogleOption passes
      // true.
      super(GoogleIdOptionBundle.create(serverClientId, nonce, filterByAuthorizedAccounts, autoSelectEnabled), GoogleIdOptionBundle.create(serverClientId, nonce, filterByAuthorizedAccounts, autoSelectEnabled), autoSelectEnabled, SetsKt.emptySet(), 500);
      this.serverClientId = serverClientId;
      this.nonce = nonce;
      this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
      this.autoSelectEnabled = autoSelectEnabled;
      if (serverClientId.length() <= 0) {
         throw new IllegalArgumentException("serverClientId should not be empty");
      }
   }
}

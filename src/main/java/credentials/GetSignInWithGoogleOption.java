/*
 * Credential request option for Sign in with Google that carries a server client id, a nonce and a
 * hosted-domain filter, encoded into bundles by SignInWithGoogleOptionBundle.
 */
package credentials;

import androidx.credentials.CredentialOption;

import kotlin.collections.SetsKt;

public final class GetSignInWithGoogleOption extends CredentialOption {
   public final String hostedDomainFilter;
   public final String nonce;
   public final String serverClientId;

   public GetSignInWithGoogleOption(String serverClientId, String nonce, String hostedDomainFilter) {
      super(SignInWithGoogleOptionBundle.create(serverClientId, nonce, hostedDomainFilter), SignInWithGoogleOptionBundle.create(serverClientId, nonce, hostedDomainFilter), true, SetsKt.emptySet(), 2000);
      this.serverClientId = serverClientId;
      this.nonce = nonce;
      this.hostedDomainFilter = hostedDomainFilter;
      // The emptiness check runs after the superclass is built, so both bundles already exist when
      // an empty id throws IllegalArgumentException.
      if (serverClientId.length() <= 0) {
         throw new IllegalArgumentException("serverClientId should not be empty");
      }
   }
}

package credentials;

import android.os.Bundle;

public final class SignInWithGoogleOptionBundle {
   /** The request bundle of a GetSignInWithGoogleOption: its three values under the Google ID library's keys. */
   public static Bundle create(String serverClientId, String nonce, String hostedDomainFilter) {
      Bundle bundle = new Bundle();
      bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
      bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
      bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", hostedDomainFilter);
      return bundle;
   }
}

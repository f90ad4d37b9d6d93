/*
 * Packs the settings of a Google ID sign-in option into an Android Bundle under fixed string keys,
 * so the request travels as plain bundle data.
 */
package credentials;

import android.os.Bundle;

public final class GoogleIdOptionBundle {
   /** The request bundle of a GoogleIdOption: its four values under the Google ID library's keys. */
   public static Bundle create(String serverClientId, String nonce, boolean filterByAuthorizedAccounts, boolean autoSelectEnabled) {
      // A fresh bundle on each call. A null id or nonce is stored as a null entry.
      Bundle bundle = new Bundle();
      bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
      bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
      bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", filterByAuthorizedAccounts);
      bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED", autoSelectEnabled);
      return bundle;
   }
}

/*
 * Rebuilds a Google ID token credential from a Bundle by reading fixed string keys and a profile
 * picture Uri. A missing id or token, or any other read failure, surfaces as
 * GoogleIdTokenParsingException.
 */
package credentials;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Objects;

public abstract class GoogleIdTokenParser {
   public static GoogleIdTokenCredential fromBundle(Bundle data) {
      try {
         try {
            String id = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID");
            String idToken = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN");
            String displayName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME");
            String familyName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME");
            String givenName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME");
            // API 33 and later use the typed getParcelable overload; older releases use the
            // untyped one and cast its result.
            Uri profilePictureUri = Build.VERSION.SDK_INT >= 33
                  ? data.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri.class)
                  : (Uri) data.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI");
            String phoneNumber = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER");
            // Only id and idToken are required. A null in either throws NullPointerException,
            // which the inner catch wraps, and the other five values may be null.
            return new GoogleIdTokenCredential(Objects.requireNonNull(id), Objects.requireNonNull(idToken), displayName, familyName, givenName, profilePictureUri, phoneNumber);
         } catch (Exception e) {
            // Any failure while reading the bundle is wrapped in GoogleIdTokenParsingException.
            throw new GoogleIdTokenParsingException(e);
         }
      } catch (Throwable thrown) {
         // Rethrows the wrapped exception, or anything the inner catch did not take, unchanged.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Uses the typed getParcelable overload, which exists only from API 33.
    */
   public static Object readParcelable(Bundle bundle, String key, Class type) {
      return bundle.getParcelable(key, type);
   }

   // Rethrows any throwable without declaring it in the signature.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased, so no check takes place and the original throwable propagates.
      throw (T) thrown;
   }
}

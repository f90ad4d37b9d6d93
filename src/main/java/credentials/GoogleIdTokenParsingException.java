package credentials;

/** A Google ID token credential could not be read; the cause tells why. */
public final class GoogleIdTokenParsingException extends Exception {
   public GoogleIdTokenParsingException(Throwable cause) {
      super(cause);
   }
}

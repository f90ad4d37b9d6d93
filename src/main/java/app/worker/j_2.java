package app.worker;

/** A Google ID token credential could not be read; the cause tells why. */
public final class j_2 extends Exception {
   public j_2(Throwable cause) {
      super(cause);
   }
}

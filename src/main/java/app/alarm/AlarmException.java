/*
 * Unchecked exception holding a separate detail string next to its message; getMessage returns the
 * stored message field.
 */
package app.alarm;

public final class AlarmException extends RuntimeException {
   public final String detail;
   public final String message;

   public AlarmException(String detail, String message) {
      super(message);
      this.detail = detail;
      this.message = message;
   }

   @Override
   public final String getMessage() {
      return this.message;
   }
}

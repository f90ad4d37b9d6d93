package util;

/** Small helpers shared by generated hashCode and message code. */
public final class SharedHelpers {
   private SharedHelpers() {
   }

   /** One hashCode step for a long field: (hash of value + result) * multiplier. */
   public static int hashStep(long value, int result, int multiplier) {
      return (Long.hashCode(value) + result) * multiplier;
   }

   /** prefix + what + middle + extra, e.g. "what=1 extra=-4". */
   public static String concatCodes(String prefix, int what, int extra, String middle) {
      return prefix + what + middle + extra;
   }
}

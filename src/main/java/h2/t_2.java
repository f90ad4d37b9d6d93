package h2;

/** Small helpers shared by generated hashCode and message code. */
public final class t_2 {
   private t_2() {
   }

   /** One hashCode step for a long field: (hash of value + result) * multiplier. */
   public static int m(long value, int result, int multiplier) {
      return (Long.hashCode(value) + result) * multiplier;
   }

   /** prefix + what + middle + extra, e.g. "what=1 extra=-4". */
   public static String p(String prefix, int what, int extra, String middle) {
      return prefix + what + middle + extra;
   }
}

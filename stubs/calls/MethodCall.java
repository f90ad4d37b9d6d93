// Stand-in for the Flutter engine's MethodCall: a method name and its arguments from the Dart side.
package calls;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** The argument under key, from a Map or JSONObject; null when absent. */
   @SuppressWarnings("unchecked")
   public <T> T argument(String key) {
      if (arguments == null) {
         return null;
      } else if (arguments instanceof Map) {
         return (T) ((Map<?, ?>) arguments).get(key);
      } else if (arguments instanceof JSONObject) {
         return (T) ((JSONObject) arguments).opt(key);
      }
      throw new ClassCastException();
   }
}

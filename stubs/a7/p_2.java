// Stand-in for the Flutter engine's method-call handler (MethodChannel.MethodCallHandler).
package a7;

import calls.MethodCall;

public interface p_2 {
   void t(MethodCall call, MethodResult result);
}

// Stand-in for the Flutter engine's method-call handler (MethodChannel.MethodCallHandler).
package io.flutter.plugin.common;

import calls.MethodCall;

public interface MethodCallHandler {
   void onMethodCall(MethodCall call, MethodResult result);
}

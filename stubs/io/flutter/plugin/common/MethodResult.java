// Stand-in for the Flutter engine's method-call result (MethodChannel.Result): the answer a handler
// gives to one call from the Dart side.
package io.flutter.plugin.common;

public interface MethodResult {
   void success(Object result);

   void error(String code, String message, Object details);

   void notImplemented();
}

// Stand-in for the Flutter engine's binary messenger, the host side of every platform channel.
// Calls from the Dart side reach the handler set for their channel; messages the app sends reach
// the Dart side's listener, whose answer comes back as the reply.
package io.flutter.plugin.common;

import calls.MethodCall;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public final class BinaryMessenger {
   private final Map<String, MethodCallHandler> handlers = new HashMap<>();
   /** The Dart side: channel and message in, reply out. With none, every reply is null. */
   public BiFunction<String, Object, Object> dartSide;

   public void setHandler(String channel, MethodCallHandler handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   /** A call from the Dart side; a channel without a handler answers notImplemented. */
   public void invoke(String channel, MethodCall call, MethodResult result) {
      MethodCallHandler handler = handlers.get(channel);
      if (handler == null) {
         result.notImplemented();
      } else {
         handler.onMethodCall(call, result);
      }
   }

   /** A message from the app to the Dart side. */
   public void send(String channel, Object message, Consumer<Object> reply) {
      Object answer = dartSide == null ? null : dartSide.apply(channel, message);
      if (reply != null) {
         reply.accept(answer);
      }
   }
}

// Stand-in for the Flutter engine's binary messenger, the host side of every platform channel.
// Calls from the Dart side reach the handler set for their channel; messages the app sends reach
// the Dart side's listener, whose answer comes back as the reply.
package a7;

import calls.MethodCall;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public final class BinaryMessenger {
   private final Map<String, p_2> handlers = new HashMap<>();
   /** The Dart side: channel and message in, reply out. With none, every reply is null. */
   public BiFunction<String, Object, Object> dartSide;

   public void setHandler(String channel, p_2 handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   /** A call from the Dart side; a channel without a handler answers notImplemented. */
   public void invoke(String channel, MethodCall call, MethodResult result) {
      p_2 handler = handlers.get(channel);
      if (handler == null) {
         result.notImplemented();
      } else {
         handler.t(call, result);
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

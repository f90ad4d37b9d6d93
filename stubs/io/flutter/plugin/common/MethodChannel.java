// Stand-in for the Flutter engine's MethodChannel: a named channel on the binary messenger.
package io.flutter.plugin.common;

public final class MethodChannel {
   public final BinaryMessenger messenger;
   public final String name;

   public MethodChannel(BinaryMessenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   /** Sets the channel's handler; null unregisters it. */
   public void setMethodCallHandler(MethodCallHandler handler) {
      messenger.setHandler(name, handler);
   }
}

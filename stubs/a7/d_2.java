// Stand-in for the Flutter engine's MethodChannel: a named channel on the binary messenger.
package a7;

public final class d_2 {
   public final BinaryMessenger messenger;
   public final String name;

   public d_2(BinaryMessenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   /** Sets the channel's handler; null unregisters it. */
   public void z(p_2 handler) {
      messenger.setHandler(name, handler);
   }
}

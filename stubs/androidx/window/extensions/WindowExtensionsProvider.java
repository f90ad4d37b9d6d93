// Stand-in for the device's provider of window extensions (androidx.window.extensions.WindowExtensionsProvider).
package androidx.window.extensions;

public final class WindowExtensionsProvider {
   /** The device's extensions; null on a device without them, as under Robolectric. */
   public static WindowExtensions device;

   private WindowExtensionsProvider() {
   }

   /** Throws, as the library's own copy does, when the device does not provide the extensions. */
   public static WindowExtensions getWindowExtensions() {
      if (device == null) {
         throw new UnsupportedOperationException("Stub, replace with implementation.");
      }
      return device;
   }
}

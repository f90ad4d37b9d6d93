package app.window;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/** The fallback backend, over the device's sidecar when it has a usable one (extension), else none. */
public final class SidecarWindowBackend implements WindowBackend {
   /** The one shared instance, built under globalLock by WindowSupport. */
   public static volatile SidecarWindowBackend globalInstance;
   public static final ReentrantLock globalLock = new ReentrantLock();

   public final SidecarCompat extension;
   private final Set<WindowLayoutInfoConsumer> consumers = new LinkedHashSet<>();

   public SidecarWindowBackend(SidecarCompat extension) {
      this.extension = extension;
   }

   @Override
   public void unregisterLayoutChangeCallback(WindowLayoutInfoConsumer consumer) {
      synchronized (consumers) {
         consumers.remove(consumer);
      }
   }
}

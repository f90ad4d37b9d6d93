package e2;

import app.window.i_2;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/** The fallback backend, over the device's sidecar when it has a usable one (extension), else none. */
public final class m_2 implements c2.a_2 {
   /** The one shared instance, built under d by WindowSupport. */
   public static volatile m_2 c;
   public static final ReentrantLock d = new ReentrantLock();

   public final k extension;
   private final Set<i_2> consumers = new LinkedHashSet<>();

   public m_2(k extension) {
      this.extension = extension;
   }

   @Override
   public void a(i_2 consumer) {
      synchronized (consumers) {
         consumers.remove(consumer);
      }
   }
}

package functions;

import app.worker.AlarmAudioPlayer;

import com.google.firebase.functions.FunctionsRegistrar;

import d4.r_2;

import f5.b_2;

import i5.e_2;
import i5.s_2;
import i5.t_2;

import java.util.Objects;
import java.util.concurrent.Executor;

import store.AlarmStore;

import platform.PlatformApp;

/**
 * kind selects the component c() builds. The executors are resolved from the container on every
 * call.
 */
public final class FunctionsComponentFactory implements e_2 {
   public final s_2 blockingExecutor;
   public final int kind;
   public final s_2 lightweightExecutor;

   public FunctionsComponentFactory(s_2 blockingExecutor, s_2 lightweightExecutor, int kind) {
      this.kind = kind;
      this.blockingExecutor = blockingExecutor;
      this.lightweightExecutor = lightweightExecutor;
   }

   @Override
   public final Object c(t_2 container) {
      switch(this.kind) {
      case 0: {
         s_2 blocking = this.blockingExecutor;
         s_2 lightweight = this.lightweightExecutor;
         return new d5.e_2((PlatformApp)container.a(PlatformApp.class), (Executor)container.d(blocking), (Executor)container.d(lightweight));
      }
      case 1: {
         s_2 blocking = this.blockingExecutor;
         s_2 lightweight = this.lightweightExecutor;
         PlatformApp app = (PlatformApp)container.a(PlatformApp.class);
         // These checks fail with NullPointerException before any provider or store is built.
         Objects.requireNonNull(app);
         Executor blockingRunner = (Executor)container.d(blocking);
         Objects.requireNonNull(blockingRunner);
         Executor lightweightRunner = (Executor)container.d(lightweight);
         Objects.requireNonNull(lightweightRunner);
         r_2 appProvider = new r_2(app, 1);
         r_2 blockingProvider = new r_2(blockingRunner, 1);
         r_2 lightweightProvider = new r_2(lightweightRunner, 1);
         AlarmAudioPlayer combined = new AlarmAudioPlayer(appProvider, blockingProvider, lightweightProvider, 10);
         b_2 factory = new b_2(combined);
         r_2 factoryProvider = new r_2(factory, 1);
         AlarmStore store = new AlarmStore(factoryProvider, 4);
         // Both fields are set before get(), and its result must be an f5.a_2 or the cast fails.
         j6.a_2 lazyProvider = new j6.a_2();
         lazyProvider.b = j6.a_2.c;
         lazyProvider.a = store;
         return (f5.a_2)lazyProvider.get();
      }
      default:
         // Any kind other than 0 or 1 is delegated, with both executors.
         return FunctionsRegistrar.a(this.blockingExecutor, this.lightweightExecutor, container);
      }
   }
}

/*
 * Component factory whose create builds a functions component from the app and two executors
 * looked up in the container. It does so directly, through a chain of providers, or by delegating
 * to FunctionsRegistrar.
 */
package functions;

import app.worker.AlarmAudioPlayer;

import com.google.firebase.functions.FunctionsRegistrar;

import components.InstanceProvider;

import components.ComponentFactory;
import components.Qualified;
import components.ComponentContainer;

import java.util.Objects;
import java.util.concurrent.Executor;

import platform.PlatformApp;

/**
 * kind selects the component create() builds. The executors are resolved from the container on every
 * call.
 */
public final class FunctionsComponentFactory implements ComponentFactory {
   public final Qualified blockingExecutor;
   public final int kind;
   public final Qualified lightweightExecutor;

   public FunctionsComponentFactory(Qualified blockingExecutor, Qualified lightweightExecutor, int kind) {
      this.kind = kind;
      this.blockingExecutor = blockingExecutor;
      this.lightweightExecutor = lightweightExecutor;
   }

   @Override
   public final Object create(ComponentContainer container) {
      switch(this.kind) {
      // Kind 0 passes the lookups straight to FunctionsComponent without null checks.
      case 0: {
         return new FunctionsComponent((PlatformApp)container.get(PlatformApp.class), (Executor)container.get(this.blockingExecutor), (Executor)container.get(this.lightweightExecutor));
      }
      // Kind 1 null-checks each lookup, so a missing dependency throws NullPointerException before
      // anything is built. Each value is wrapped in an InstanceProvider, the three are combined
      // into the AlarmAudioPlayer given to FunctionsFactory, and that factory is wrapped twice
      // more before the lazy provider is resolved at once.
      case 1: {
         PlatformApp app = (PlatformApp)container.get(PlatformApp.class);
         Objects.requireNonNull(app);
         Executor blockingRunner = (Executor)container.get(this.blockingExecutor);
         Objects.requireNonNull(blockingRunner);
         Executor lightweightRunner = (Executor)container.get(this.lightweightExecutor);
         Objects.requireNonNull(lightweightRunner);
         InstanceProvider appProvider = new InstanceProvider(app, 1);
         InstanceProvider blockingProvider = new InstanceProvider(blockingRunner, 1);
         InstanceProvider lightweightProvider = new InstanceProvider(lightweightRunner, 1);
         AlarmAudioPlayer combined = new AlarmAudioPlayer(appProvider, blockingProvider, lightweightProvider, 10);
         FunctionsFactory factory = new FunctionsFactory(combined);
         InstanceProvider factoryProvider = new InstanceProvider(factory, 1);
         SharedFunctionsProvider sharedProvider = new SharedFunctionsProvider(factoryProvider, 4);
         // Both fields are set before get(), and its result must be a SharedFunctionsComponent or the
         // cast fails.
         components.DoubleCheck lazyProvider = new components.DoubleCheck();
         lazyProvider.instance = components.DoubleCheck.UNINITIALIZED;
         lazyProvider.provider = sharedProvider;
         return (SharedFunctionsComponent)lazyProvider.get();
      }
      // Any other kind hands both qualifiers and the container to FunctionsRegistrar.create and
      // returns its result.
      default:
         return FunctionsRegistrar.create(this.blockingExecutor, this.lightweightExecutor, container);
      }
   }
}

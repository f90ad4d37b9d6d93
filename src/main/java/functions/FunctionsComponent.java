package functions;

import java.util.concurrent.Executor;

import platform.PlatformApp;

/** The functions component of an app, with the executors its calls run on. */
public final class FunctionsComponent {
    public final PlatformApp app;
    public final Executor blockingExecutor;
    public final Executor lightweightExecutor;

    public FunctionsComponent(PlatformApp app, Executor blockingExecutor, Executor lightweightExecutor) {
        this.app = app;
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }
}

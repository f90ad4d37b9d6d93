package d5;

import java.util.concurrent.Executor;

import platform.PlatformApp;

/** The functions component of an app, with the executors its calls run on. */
public final class e_2 {
    public final PlatformApp app;
    public final Executor blockingExecutor;
    public final Executor lightweightExecutor;

    public e_2(PlatformApp app, Executor blockingExecutor, Executor lightweightExecutor) {
        this.app = app;
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }
}

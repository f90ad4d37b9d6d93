package z4;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import platform.PlatformApp;

/** The component ForwardingCallback.c builds: the app, four executors and the heartbeat provider. */
public final class e_2 {
    public final Executor blockingExecutor;
    public final Executor lightweightExecutor;
    public final Executor backgroundExecutor;
    public final ScheduledExecutorService scheduledExecutor;
    public final s5.b_2 heartbeatProvider;
    public final PlatformApp app;

    public e_2(Executor blockingExecutor, Executor lightweightExecutor, Executor backgroundExecutor,
            ScheduledExecutorService scheduledExecutor, s5.b_2 heartbeatProvider, PlatformApp app) {
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.scheduledExecutor = scheduledExecutor;
        this.heartbeatProvider = heartbeatProvider;
        this.app = app;
    }
}

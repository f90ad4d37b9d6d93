/*
 * Holds in final fields, each set once by its constructor, what a component is built from. It does
 * no work itself.
 */
package components;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import platform.PlatformApp;

/**
 * The component ForwardingCallback.create builds: the app, four executors and the heartbeat
 * provider.
 */
public final class ExecutorsComponent {
    public final Executor blockingExecutor;
    public final Executor lightweightExecutor;
    public final Executor backgroundExecutor;
    public final ScheduledExecutorService scheduledExecutor;
    /**
     * Held as a Provider, so the heartbeat value is fetched only when someone calls get on it.
     */
    public final Provider heartbeatProvider;
    public final PlatformApp app;

    public ExecutorsComponent(Executor blockingExecutor, Executor lightweightExecutor, Executor backgroundExecutor,
            ScheduledExecutorService scheduledExecutor, Provider heartbeatProvider, PlatformApp app) {
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.scheduledExecutor = scheduledExecutor;
        this.heartbeatProvider = heartbeatProvider;
        this.app = app;
    }
}

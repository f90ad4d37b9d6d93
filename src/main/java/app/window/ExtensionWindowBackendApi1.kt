package app.window

import androidx.window.extensions.layout.WindowLayoutComponent
import app.store.AlarmStore
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The backend for extension version 1, which reaches the component through the consumer adapter. */
class ExtensionWindowBackendApi1(val component: WindowLayoutComponent, val adapter: AlarmStore) : WindowBackend {
    private val lock = ReentrantLock()
    private val consumers = LinkedHashSet<WindowLayoutInfoConsumer>()

    override fun unregisterLayoutChangeCallback(consumer: WindowLayoutInfoConsumer) {
        lock.withLock { consumers.remove(consumer) }
    }
}

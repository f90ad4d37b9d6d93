package app.window

import androidx.window.extensions.layout.WindowLayoutComponent
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The backend for extension version 2 and later, which talks to the component directly. */
class ExtensionWindowBackendApi2(val component: WindowLayoutComponent) : WindowBackend {
    private val lock = ReentrantLock()
    private val consumers = LinkedHashSet<WindowLayoutInfoConsumer>()

    override fun unregisterLayoutChangeCallback(consumer: WindowLayoutInfoConsumer) {
        lock.withLock { consumers.remove(consumer) }
    }
}

package d2

import androidx.window.extensions.layout.WindowLayoutComponent
import app.store.AlarmStore
import app.window.i_2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The backend for extension version 1, which reaches the component through the consumer adapter. */
class c_2(val component: WindowLayoutComponent, val adapter: AlarmStore) : c2.a_2 {
    private val lock = ReentrantLock()
    private val consumers = LinkedHashSet<i_2>()

    override fun a(consumer: i_2) {
        lock.withLock { consumers.remove(consumer) }
    }
}

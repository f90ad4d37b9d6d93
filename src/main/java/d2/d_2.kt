package d2

import androidx.window.extensions.layout.WindowLayoutComponent
import app.window.i_2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The backend for extension version 2 and later, which talks to the component directly. */
class d_2(val component: WindowLayoutComponent) : c2.a_2 {
    private val lock = ReentrantLock()
    private val consumers = LinkedHashSet<i_2>()

    override fun a(consumer: i_2) {
        lock.withLock { consumers.remove(consumer) }
    }
}

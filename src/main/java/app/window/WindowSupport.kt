/*
 * Builds a WindowInfoTrackerImpl on the extension backend when WindowBackendFactory yields one.
 * Otherwise it uses a process-wide sidecar backend made on first need. The sidecar backend is
 * created under SidecarWindowBackend's global lock with a second null check. It is then stored in
 * the global instance, so later calls reuse it.
 */
package app.window

import android.content.Context

object WindowSupport {

    /**
     * Computed once on first access. A null result stays cached, so every call then takes the
     * sidecar path.
     */
    val backend: WindowBackend? by lazy(WindowBackendFactory.instance)
    val decorator: WindowInfoTrackerDecorator = WindowInfoTrackerDecorator.empty

    @JvmStatic
    fun getWindowMetrics(context: Context): WindowInfoTrackerImpl {
        val value: WindowBackend = backend ?: run {
            // Creates the shared fallback backend once, guarded by its lock.
            if (SidecarWindowBackend.globalInstance == null) {
                val lock = SidecarWindowBackend.globalLock
                lock.lock()
                try {
                    if (SidecarWindowBackend.globalInstance == null) {
                        var extension: SidecarCompat? = null
                        try {
                            val version = Sidecar.version()
                            if (version != null) {
                                // The sidecar extension is kept only if its version is at least
                                // VERSION_0_1 and its interface validates. Otherwise, or on any
                                // exception, the backend gets a null extension.
                                val minimum = Version.VERSION_0_1
                                val current = version.bigInteger.value
                                if (current.compareTo(minimum.bigInteger.value) >= 0) {
                                    val candidate = SidecarCompat(context)
                                    if (candidate.validateExtensionInterface()) {
                                        extension = candidate
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                        }
                        SidecarWindowBackend.globalInstance = SidecarWindowBackend(extension)
                    }
                } finally {
                    lock.unlock()
                }
            }
            // Only the context of the call that creates the sidecar backend is used. Contexts
            // passed later are ignored.
            SidecarWindowBackend.globalInstance
        }
        return WindowInfoTrackerImpl(value)
    }
}

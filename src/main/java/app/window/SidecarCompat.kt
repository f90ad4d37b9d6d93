package app.window

import android.content.Context

/** A candidate for the fallback backend: the device's sidecar for context. */
class SidecarCompat(context: Context) {
    private val sidecar: Any? =
        try {
            Class.forName("androidx.window.sidecar.SidecarProvider")
                .getMethod("getSidecarImpl", Context::class.java).invoke(null, context)
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: LinkageError) {
            null
        }

    /** True when the device gave a sidecar that has every call the backend makes. */
    fun validateExtensionInterface(): Boolean {
        val names = (sidecar ?: return false).javaClass.methods.map { it.name }
        return names.containsAll(
            listOf(
                "setSidecarCallback", "getDeviceState", "getWindowLayoutInfo", "onDeviceStateListenersChanged",
                "onWindowLayoutChangeListenerAdded", "onWindowLayoutChangeListenerRemoved",
            ),
        )
    }
}

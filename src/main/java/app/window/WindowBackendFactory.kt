/*
 * Supplies the window backend that WindowSupport computes lazily. It chooses an extension-based
 * implementation by vendor API level. It returns null when there is no class loader, no layout
 * component, or any failure.
 */
package app.window

import androidx.window.extensions.layout.WindowLayoutComponent
import app.store.AlarmStore
import java.util.Objects
import kotlin.jvm.internal.Lambda

class WindowBackendFactory(arity: Int) : Lambda<WindowBackend?>(arity), Function0<WindowBackend?> {
    companion object {
        @JvmField
        val instance = WindowBackendFactory(0)
    }

    override fun invoke(): WindowBackend? {
        // Every thrown error, including class-loading failures, ends as null rather than
        // propagating.
        return try {
            val classLoader = WindowInfoTracker::class.java.classLoader
            val extensionsProvider = if (classLoader != null) SafeWindowLayoutComponentProvider(classLoader, AlarmStore(classLoader, 24)) else null
            // A null provider or component returns null early, which sends WindowSupport to its
            // sidecar fallback.
            val windowLayoutComponent: WindowLayoutComponent = extensionsProvider?.windowLayoutComponent() ?: return null
            val adapter = AlarmStore(Objects.requireNonNull(classLoader), 24)
            // Picks the backend matching the available extension version.
            val version = ExtensionsUtil.safeVendorApiLevel()
            when {
                version >= 2 -> ExtensionWindowBackendApi2(windowLayoutComponent)
                // Level 1 also needs the class-loader adapter. Levels below 1 get the backend
                // built with no component.
                version == 1 -> ExtensionWindowBackendApi1(windowLayoutComponent, adapter)
                else -> ExtensionWindowBackendApi0()
            }
        } catch (e: Throwable) {
            WindowSupport
            null
        }
    }
}

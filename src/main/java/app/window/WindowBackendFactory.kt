package app.window

import androidx.window.extensions.layout.WindowLayoutComponent
import app.store.AlarmStore
import java.util.Objects
import kotlin.jvm.internal.Lambda

/**
 * Created once as the companion instance and handed to the lazy in WindowSupport, so its invoke
 * runs at most once per process.
 */
class WindowBackendFactory(arity: Int) : Lambda<c2.a_2?>(arity), Function0<c2.a_2?> {
    companion object {
        @JvmField
        val instance = WindowBackendFactory(0)
    }

    override fun invoke(): c2.a_2? {
        return try {
            val classLoader = h_2::class.java.classLoader
            val extensionsProvider = if (classLoader != null) e_2(classLoader, AlarmStore(classLoader, 24)) else null
            // With no class loader or no layout component there is no backend; null tells
            // WindowSupport to use its fallback.
            val windowLayoutComponent: WindowLayoutComponent = extensionsProvider?.a() ?: return null
            // Reached only with a non-null loader, since a null loader already returned at the
            // previous step.
            val adapter = AlarmStore(Objects.requireNonNull(classLoader), 24)
            // Picks the backend matching the available extension version.
            val version = y1.e_2.a()
            when {
                version >= 2 -> d2.d_2(windowLayoutComponent)
                version == 1 -> d2.c_2(windowLayoutComponent, adapter)
                else -> d2.a_2()
            }
        } catch (e: Throwable) {
            WindowSupport
            null
        }
    }
}

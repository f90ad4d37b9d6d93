package app.window

import androidx.window.extensions.WindowExtensionsProvider
import androidx.window.extensions.layout.WindowLayoutComponent
import app.store.AlarmStore

/** Finds the device's window layout extension. */
class SafeWindowLayoutComponentProvider(private val classLoader: ClassLoader, val consumerAdapter: AlarmStore) {
    /** The device's layout component, or null when the app or the device lacks the extension. */
    fun windowLayoutComponent(): WindowLayoutComponent? =
        try {
            classLoader.loadClass("androidx.window.extensions.layout.WindowLayoutComponent")
            WindowExtensionsProvider.getWindowExtensions().windowLayoutComponent
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: NoClassDefFoundError) {
            null
        } catch (e: UnsupportedOperationException) {
            null
        }
}

package app.window

import androidx.window.extensions.WindowExtensionsProvider

object ExtensionsUtil {
    /** The device's window extension version, 0 when it has none. */
    @JvmStatic
    fun safeVendorApiLevel(): Int =
        try {
            WindowExtensionsProvider.getWindowExtensions().vendorApiLevel
        } catch (e: NoClassDefFoundError) {
            0
        } catch (e: UnsupportedOperationException) {
            0
        }
}

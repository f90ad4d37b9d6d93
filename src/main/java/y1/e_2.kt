package y1

import androidx.window.extensions.WindowExtensionsProvider

object e_2 {
    /** The device's window extension version, 0 when it has none. */
    @JvmStatic
    fun a(): Int =
        try {
            WindowExtensionsProvider.getWindowExtensions().vendorApiLevel
        } catch (e: NoClassDefFoundError) {
            0
        } catch (e: UnsupportedOperationException) {
            0
        }
}

package e2

import y1.h_2

/** The device's sidecar, the older window extension. */
object i_2 {
    /** The sidecar's version, or null when the device has none or its version does not parse. */
    @JvmStatic
    fun b(): h_2? =
        try {
            val text = Class.forName("androidx.window.sidecar.SidecarProvider").getMethod("getApiVersion").invoke(null) as String?
            Regex("(\\d+)\\.(\\d+)\\.(\\d+)(-.+)?").matchEntire(text ?: "")?.groupValues?.let {
                h_2(it[1].toInt(), it[2].toInt(), it[3].toInt())
            }
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: LinkageError) {
            null
        }
}

package app.window

/** The device's sidecar, the older window extension. */
object Sidecar {
    /** The sidecar's version, or null when the device has none or its version does not parse. */
    @JvmStatic
    fun version(): Version? =
        try {
            val text = Class.forName("androidx.window.sidecar.SidecarProvider").getMethod("getApiVersion").invoke(null) as String?
            Regex("(\\d+)\\.(\\d+)\\.(\\d+)(-.+)?").matchEntire(text ?: "")?.groupValues?.let {
                Version(it[1].toInt(), it[2].toInt(), it[3].toInt())
            }
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: LinkageError) {
            null
        }
}

package platform

/** An event published inside the app: its type and payload. */
class PlatformEvent(
    @JvmField val type: Class<*>,
    @JvmField val payload: Any?,
)

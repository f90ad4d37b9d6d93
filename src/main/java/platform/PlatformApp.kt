package platform

/**
 * A named app and its components by type. Apps are found by name once initialized.
 */
class PlatformApp(
    @JvmField val name: String,
    private val components: Map<Class<*>, Any>,
) {
    /** The component registered for type, or null. */
    fun getComponent(type: Class<*>): Any? = components[type]

    companion object {
        private val apps = HashMap<String, PlatformApp>()

        /** Registers app under its name, replacing any app of that name. */
        @JvmStatic
        fun initialize(app: PlatformApp): PlatformApp {
            synchronized(apps) { apps[app.name] = app }
            return app
        }

        @JvmStatic
        fun getInstance(name: String): PlatformApp =
            synchronized(apps) { apps[name] } ?: throw IllegalStateException("PlatformApp $name doesn't exist.")
    }
}

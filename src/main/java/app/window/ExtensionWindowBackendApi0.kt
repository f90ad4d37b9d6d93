package app.window

/** The backend for extension version 0, which reports no layout: nothing is ever registered. */
class ExtensionWindowBackendApi0 : WindowBackend {
    override fun unregisterLayoutChangeCallback(consumer: WindowLayoutInfoConsumer) {
    }
}

package app.window

/** The window info tracker over windowBackend. */
class WindowInfoTrackerImpl(@JvmField val windowBackend: WindowBackend) : WindowInfoTracker

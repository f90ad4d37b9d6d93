package app.window

/** The window info tracker's decorator; empty is the one that leaves the tracker as it is. */
class WindowInfoTrackerDecorator private constructor() {
    companion object {
        @JvmField
        val empty = WindowInfoTrackerDecorator()
    }
}

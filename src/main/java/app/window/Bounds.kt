package app.window

/** A window's bounds in pixels. */
data class Bounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

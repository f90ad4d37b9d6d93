package y1

/** A window's bounds in pixels. */
data class b_2(val left: Int, val top: Int, val right: Int, val bottom: Int)

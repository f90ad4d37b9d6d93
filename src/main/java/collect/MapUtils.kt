package collect

object MapUtils {
    /** A hash map capacity that holds expectedSize entries without resizing at the 0.75 load factor. */
    @JvmStatic
    fun capacity(expectedSize: Int): Int =
        when {
            expectedSize < 3 -> expectedSize + 1
            expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }
}

package util

object ProgressionUtil {
    /** The last value reached from start in whole steps without passing end. */
    @JvmStatic
    fun lastElement(start: Int, end: Int, step: Int): Int =
        if (step > 0) {
            if (start >= end) end else end - differenceModulo(end, start, step)
        } else {
            if (start <= end) end else end + differenceModulo(start, end, -step)
        }

    private fun mod(a: Int, b: Int): Int = (a % b).let { if (it >= 0) it else it + b }

    private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)
}

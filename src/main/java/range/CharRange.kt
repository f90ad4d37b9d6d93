/*
 * Inclusive char range with step 1 that hands iteration to CharProgressionIterator. Any two empty
 * ranges, where start is above end, are equal and hash to -1. Non-empty ranges compare by start
 * and end.
 */
package range

import util.ProgressionUtil

public class CharRange(start: Char, endInclusive: Char) : Iterable<Char>{
    public val start: Char = start

    public val end: Char = ProgressionUtil.lastElement(start.code, endInclusive.code, 1).toChar()
    public val step: Int = 1
    @Suppress("UNCHECKED_CAST")
    override fun iterator (): Iterator<Char> {
        // The cast is needed because the iterator is typed Any?. The Char constructor makes it
        // yield Char values.
        return CharProgressionIterator(start , end, step) as Iterator<Char>
    }

    override fun equals(other: Any?): Boolean {
        if (other is CharRange) {
            return (start > end && other.start > other.end) ||
                    (start == other.start && end == other.end)
        }
        return false
    }

    override fun hashCode(): Int =
        if (start > end) -1 else 31 * start.code + end.code


    override fun toString(): String = "$start..$end"
    public companion object {
        init {
            CharRange(1.toChar(), 0.toChar())
        }
    }
}

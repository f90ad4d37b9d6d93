/*
 * Steps through an arithmetic progression of char codes or ints and returns each element as Any?.
 * Both constructors fill the same state, and next() passes int progressions to nextInt() and turns
 * char codes back into Char. Iteration ends only when the current value equals finalElement
 * exactly, so last must be reachable from first in whole steps.
 */
package range

import errors.IterationErrors

class CharProgressionIterator : Iterator<Any?> {
    // 0 steps through chars, 1 steps through ints
    private val kind: Int
    private val step: Int
    private val finalElement: Int
    private var hasNext: Boolean
    private var next: Int

    constructor(first: Char, last: Char, step: Int) {
        kind = 0
        this.step = step
        finalElement = last.code
        // The progression is non-empty only when step moves toward last. For example, 'a' to 'c'
        // with step -1 starts with hasNext false and next set to finalElement.
        hasNext = if (step > 0) first <= last else first >= last
        next = if (hasNext) first.code else finalElement
    }

    constructor(first: Int, last: Int, step: Int) {
        kind = 1
        this.step = step
        finalElement = last
        hasNext = if (step > 0) first <= last else first >= last
        next = if (hasNext) first else finalElement
    }

    override fun hasNext(): Boolean {
        return hasNext
    }

    override fun next(): Any? {
        if (kind != 0) {
            return nextInt()
        }
        val value = next
        // Reaching finalElement yields it once and clears hasNext. A later call throws
        // NoSuchElementException.
        if (value == finalElement) {
            if (!hasNext) {
                IterationErrors.onExhausted()
                return null
            }
            hasNext = false
        } else {
            next += step
        }
        return value.toChar()
    }

    fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (hasNext) {
                hasNext = false
                return value
            }
            IterationErrors.onExhausted()
            return 0
        }
        next += step
        return value
    }
}

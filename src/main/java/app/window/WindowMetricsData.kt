/*
 * Holds window bounds with their insets and gives the pair value equality.
 */
package app.window

import androidx.core.view.WindowInsetsCompat

class WindowMetricsData(val bounds: Bounds, val windowInsetsCompat: WindowInsetsCompat) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Compares exact runtime classes, so an instance of a subclass never equals this class.
        if (WindowMetricsData::class.java != other?.javaClass) {
            return false
        }
        other as WindowMetricsData
        if (bounds != other.bounds) {
            return false
        }
        if (windowInsetsCompat != other.windowInsetsCompat) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines both hashes with the 31 multiplier, using the same two fields as equals.
        return bounds.hashCode() * 31 + windowInsetsCompat.hashCode()
    }

    override fun toString(): String {
        return "WindowMetrics( bounds=$bounds, windowInsetsCompat=$windowInsetsCompat)"
    }
}

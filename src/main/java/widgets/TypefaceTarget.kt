package widgets

import android.graphics.Typeface

/** A view that shows text in a typeface loaded for it. */
interface TypefaceTarget {
    fun applyTypeface(typeface: Typeface)
}

package widgets

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/** The TextView whose first-baseline-to-top height ApkInstaller's setFirstBaselineToTopHeight sets. */
class BaselineTextView(context: Context) : TextView(context), TypefaceTarget {
    override fun applyTypeface(typeface: Typeface) = setTypeface(typeface)
}

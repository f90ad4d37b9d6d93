package widgets

import android.content.Context
import android.widget.TextView

/** The TextView whose first-baseline-to-top height ApkInstaller's setFirstBaselineToTopHeight sets. */
class BaselineTextView(context: Context) : TextView(context)

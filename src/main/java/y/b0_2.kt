package y

import android.view.WindowInsets

/** The window's insets, compared by the platform insets it wraps. */
data class b0_2(val insets: WindowInsets?)

// Stand-in for Firebase Auth's internal registry of per-app states (c, by app name).
package com.google.android.gms.internal.firebase_auth_api

class u0_2 {
    @JvmField val c = HashMap<String, w0_2>()

    /** Starts the app's state. */
    fun g(appName: String) {
        c[appName]?.i = true
    }

    /** Refreshes the app's state. */
    fun f(appName: String) {
        c[appName]?.let { it.refreshCount++ }
    }
}

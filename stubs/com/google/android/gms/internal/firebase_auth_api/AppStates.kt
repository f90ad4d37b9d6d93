// Stand-in for Firebase Auth's internal registry of per-app states (states, by app name).
package com.google.android.gms.internal.firebase_auth_api

class AppStates {
    @JvmField val states = HashMap<String, AppState>()

    /** Starts the app's state. */
    fun start(appName: String) {
        states[appName]?.started = true
    }

    /** Refreshes the app's state. */
    fun refresh(appName: String) {
        states[appName]?.let { it.refreshCount++ }
    }
}

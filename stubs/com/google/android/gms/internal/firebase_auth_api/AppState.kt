// Stand-in for Firebase Auth's internal per-app state: whether it started, and how often it refreshed.
package com.google.android.gms.internal.firebase_auth_api

class AppState {
    @JvmField var started = false

    @JvmField var refreshCount = 0
}

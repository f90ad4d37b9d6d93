// Stand-in for Firebase Auth's internal per-app state: i once started, refreshCount refreshes.
package com.google.android.gms.internal.firebase_auth_api

class w0_2 {
    @JvmField var i = false

    @JvmField var refreshCount = 0
}

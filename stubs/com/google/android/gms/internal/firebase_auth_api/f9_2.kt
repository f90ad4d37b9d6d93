// Stand-in for Firebase Auth's internal holder whose b is the pending auth events (m0).
package com.google.android.gms.internal.firebase_auth_api

class f9_2(
    @JvmField val b: Any?,
)

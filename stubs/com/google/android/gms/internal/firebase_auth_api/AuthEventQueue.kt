// Stand-in for Firebase Auth's internal queue of auth events, oldest first.
package com.google.android.gms.internal.firebase_auth_api

import authinternal.AuthEvent

class AuthEventQueue {
    @JvmField val events: MutableList<AuthEvent> = ArrayList()
}

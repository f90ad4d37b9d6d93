// Stand-in for Firebase Auth's internal auth event listener.
package com.google.android.gms.internal.firebase_auth_api

import authinternal.AuthEvent

fun interface AuthEventListener {
    fun onAuthEvent(event: AuthEvent)
}

// Stand-in for Firebase Auth's internal auth event listener.
package com.google.android.gms.internal.firebase_auth_api

import authinternal.AuthEvent

fun interface n0_2 {
    fun i(event: AuthEvent)
}

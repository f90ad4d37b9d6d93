// Stand-in for Firebase Auth's internal queue of auth events, h_3, oldest first.
package com.google.android.gms.internal.firebase_auth_api

import authinternal.AuthEvent

class m0 {
    @JvmField val h_3: MutableList<AuthEvent> = ArrayList()
}

// Stand-in for Firebase Auth's internal handler of app events.
package com.google.android.gms.internal.firebase_auth_api

import platform.PlatformEvent

fun interface PlatformEventHandler {
    fun handle(event: PlatformEvent)
}

// Stand-in for Firebase Auth's internal holder of the pending auth events (an AuthEventQueue).
package com.google.android.gms.internal.firebase_auth_api

class EventQueueHolder(
    @JvmField val queue: Any?,
)

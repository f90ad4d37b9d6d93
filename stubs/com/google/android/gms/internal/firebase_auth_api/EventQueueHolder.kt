// Stand-in for Firebase Auth's internal holder whose queue is the pending auth events (AuthEventQueue).
package com.google.android.gms.internal.firebase_auth_api

class EventQueueHolder(
    @JvmField val queue: Any?,
)

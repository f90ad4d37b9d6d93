// Stand-in for Play services' SignInCoordinator: e the scopes, i the sign-in client, j the callbacks.
package com.google.android.gms.common.api.internal

class a0_2(
    @JvmField val i: SignInClient,
    @JvmField val j: s_2,
) {
    /** The sign-in client; b() disconnects it. */
    fun interface SignInClient {
        fun b()
    }

    @JvmField var e: Set<*>? = null
}

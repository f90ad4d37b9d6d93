// Stand-in for Play services' SignInCoordinator: the sign-in client, the client's connection and the
// scopes.
package com.google.android.gms.common.api.internal

class SignInCoordinator(
    @JvmField val signInClient: SignInClient,
    @JvmField val connection: ClientConnection,
) {
    /** The sign-in client. */
    fun interface SignInClient {
        fun disconnect()
    }

    @JvmField var scopes: Set<*>? = null
}

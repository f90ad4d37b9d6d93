// Stand-in for Play services' GoogleApiManager connection callbacks of one API client.
package com.google.android.gms.common.api.internal

import apiclient.AccountAccessor
import apiclient.BrokerClient
import connection.ConnectionResult

/**
 * client's key in manager is apiKey; accountAccessor and scopes come from its sign-in; once
 * connected, the service is asked for as soon as they are known.
 */
class ClientConnection(
    @JvmField val client: BrokerClient,
    @JvmField val apiKey: Any,
    @JvmField val manager: Manager,
) {
    /** The manager's connections, by client key. */
    class Manager {
        @JvmField val connections = HashMap<Any, ApiConnection>()
    }

    @JvmField var accountAccessor: AccountAccessor? = null

    @JvmField var scopes: Set<*>? = null

    @JvmField var connected = false

    /** A failure of this client's connection goes to its connection in the manager, if any. */
    fun reportFailure(result: ConnectionResult) {
        manager.connections[apiKey]?.onConnectionFailed(result, null)
    }
}

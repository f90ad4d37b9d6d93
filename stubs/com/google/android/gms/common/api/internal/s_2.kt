// Stand-in for Play services' GoogleApiManager connection callbacks of one API client.
package com.google.android.gms.common.api.internal

import apiclient.AccountAccessor
import apiclient.BrokerClient
import connection.ConnectionResult

/**
 * a is the client, b its key in the manager f, c and d the account accessor and scopes of its
 * sign-in, e whether the service is asked for as soon as they are known.
 */
class s_2(
    @JvmField val a: BrokerClient,
    @JvmField val b: Any,
    @JvmField val f: Manager,
) {
    /** The manager's connections, by client key. */
    class Manager {
        @JvmField val j = HashMap<Any, q_2>()
    }

    @JvmField var c: AccountAccessor? = null

    @JvmField var d: Set<*>? = null

    @JvmField var e = false

    /** A failure of this client's connection goes to its connection in the manager, if any. */
    fun b(result: ConnectionResult) {
        f.j[b]?.n(result, null)
    }
}

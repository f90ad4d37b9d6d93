// Stand-in for Play services' per-API connection of GoogleApiManager: told of connection failures.
package com.google.android.gms.common.api.internal

import connection.ConnectionResult

fun interface ApiConnection {
    fun onConnectionFailed(result: ConnectionResult, exception: Exception?)
}

package apiclient

/** A client of a Play services API, which gets its remote service from the broker. */
interface BrokerClient {
    /** The scopes the client signs in with. */
    val scopes: Set<*>

    fun requiresSignIn(): Boolean

    fun getRemoteService(accessor: AccountAccessor?, scopes: Set<*>?)

    fun disconnect(reason: String)
}

package authinternal

/** An auth event from a sign-in flow: its type and the id of the flow it belongs to. */
class AuthEvent(
    @JvmField val type: String,
    @JvmField val eventId: String,
)

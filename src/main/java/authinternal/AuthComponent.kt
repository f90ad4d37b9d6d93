package authinternal

/** The auth service as other components of an app see it. */
interface AuthComponent

package authlisteners

import com.google.firebase.auth.FirebaseAuth

/** Hears when the signed-in user or its id token changes. */
fun interface IdTokenCallback {
    fun onIdTokenChanged(auth: FirebaseAuth)
}

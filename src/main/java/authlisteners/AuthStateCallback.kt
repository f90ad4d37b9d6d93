package authlisteners

import com.google.firebase.auth.FirebaseAuth

/** Hears when the signed-in user changes. */
fun interface AuthStateCallback {
    fun onAuthStateChanged(auth: FirebaseAuth)
}

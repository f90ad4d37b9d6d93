// Stand-in for Firebase Auth's FirebaseAuth; tokenSource stands in for its backend.
package com.google.firebase.auth

import authinternal.AuthComponent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import platform.PlatformApp

class FirebaseAuth(
    @JvmField val tokenSource: Callable<Any?>,
) : AuthComponent {
    /** The signed-in user, or null. */
    @JvmField var user: Any? = null

    fun getCurrentUser(): Any? = user

    /** The user's id token; with no user the task fails. */
    fun getAccessToken(forceRefresh: Boolean): Task<Any?> {
        if (user == null) {
            return Tasks.forException(IllegalStateException("No signed-in user"))
        }
        return try {
            Tasks.forResult(tokenSource.call())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(app: PlatformApp): FirebaseAuth = app.getComponent(FirebaseAuth::class.java) as FirebaseAuth
    }
}

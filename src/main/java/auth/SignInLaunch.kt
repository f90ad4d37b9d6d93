package auth

import android.app.PendingIntent

// The answer to a begin-sign-in request: the pending intent that shows the sign-in UI.
public class SignInLaunch(val pendingIntent: PendingIntent)

package signin

import app.alarm.AlarmException

public object ExceptionFactory {
    // A sign-in error type and its message, as the exception the app reports.
    @JvmStatic
    fun create(type: String, message: String): AlarmException = AlarmException(type, message)
}

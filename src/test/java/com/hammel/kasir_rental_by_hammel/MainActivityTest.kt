/*
 * Drives MainActivity's method channels through its messenger under Robolectric and checks each
 * reply. A reply can be a success value, an error rendered as "code: message", or the
 * not-implemented marker for an unknown method; Answer records whichever callback fires.
 */
package com.hammel.kasir_rental_by_hammel

import io.flutter.plugin.common.MethodResult
import calls.MethodCall
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private class Answer : MethodResult {
        /**
         * Starts as "none" so that a call that never replies is told apart from a null success
         * such as deleteDeviceKey's.
         */
        var value: Any? = "none"
        override fun success(result: Any?) { value = result }
        override fun error(code: String?, message: String?, details: Any?) { value = "$code: $message" }
        override fun notImplemented() { value = "not implemented" }
    }

    /**
     * value is read as soon as invoke returns, so only a reply given synchronously is seen.
     */
    private fun MainActivity.call(channel: String, method: String, args: Any? = null): Any? =
        Answer().also { messenger.invoke("com.example.kasir_rental/$channel", MethodCall(method, args), it) }.value

    @Test
    fun eachChannelAnswersItsCalls() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AndroidKeyStoreStandIn.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(true, activity.call("alarm_engine", "canScheduleExactAlarms"))
        // Compared with the package manager's own answer rather than a constant, so the check
        // holds whatever Robolectric reports.
        assertEquals(activity.packageManager.canRequestPackageInstalls(), activity.call("app_update", "canRequestPackageInstalls"))
        assertEquals(null, activity.call("device_security", "deleteDeviceKey"))
        // A path of a single space counts as missing and yields the APK_PATH_REQUIRED error, so
        // the check must trim rather than only test for empty.
        assertEquals("APK_PATH_REQUIRED: apkPath wajib diisi.", activity.call("app_update", "inspectApk", mapOf("apkPath" to " ")))
        for (channel in listOf("alarm_engine", "app_update", "device_security")) {
            assertEquals("not implemented", activity.call(channel, "noSuchMethod"))
        }
    }
}

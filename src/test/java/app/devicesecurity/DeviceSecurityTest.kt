/*
 * Drives the device-security method channel through the activity's messenger and checks identity,
 * signing, verification, key deletion and input validation. setUp installs AndroidKeyStoreStandIn,
 * builds the activity and gives its package one signing certificate made from three bytes. Every
 * channel call goes through answer, which returns one comparable value: the success value, the
 * error message behind a shared prefix, or a fixed string for notImplemented. The helpers id, key,
 * sign and verify wrap call with default method names, and tests pass other names to reach the
 * customer rental key.
 */
package app.devicesecurity

import io.flutter.plugin.common.MethodResult
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.util.Base64
import calls.MethodCall
import com.hammel.kasir_rental_by_hammel.MainActivity
import java.security.MessageDigest
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.flutter.embedding.engine.plugins.FlutterPluginBinding

@RunWith(RobolectricTestRunner::class)
class DeviceSecurityTest {
    /**
     * Raw signing certificate bytes; deviceIdentity expects signingCertificateSha256 to be the
     * lowercase hex SHA-256 of exactly these three bytes.
     */
    val cert = byteArrayOf(1, 2, 3)
    /**
     * Put in front of every error message by answer, so expected errors are written as err plus
     * the message text.
     */
    val err = "DEVICE_SECURITY_NATIVE_ERROR: "
    val hello = b64("hello".toByteArray())
    lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The signing info is replaced after setup; deviceIdentity later sets it to null to reach
        // the unavailable-signing error.
        info().signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) }
    }

    /**
     * Returns the package manager's mutable record for this package, so assignments to it change
     * what the app reads afterwards.
     */
    fun info() = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)

    /**
     * The stored value is read right after send returns, so this works only when the reply is
     * delivered synchronously; otherwise the result is null.
     */
    fun answer(send: (MethodResult) -> Unit): Any? {
        var answer: Any? = null
        send(object : MethodResult {
            override fun success(result: Any?) { answer = result }
            // The error code is dropped and only the message is kept, behind the err prefix.
            override fun error(code: String, message: String?, details: Any?) { answer = err + message }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    fun call(method: String, vararg args: Pair<String, Any?>) = answer {
        activity.messenger.invoke("com.example.kasir_rental/device_security", MethodCall(method, mapOf(*args)), it)
    }

    fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)
    /**
     * Accepts raw bytes or a Base64 string, decoded with flags 0, and returns lowercase hex; the
     * three-byte cert gives a 64-character digest.
     */
    fun sha(spki: Any?) = MessageDigest.getInstance("SHA-256")
        .digest(spki as? ByteArray ?: Base64.decode(spki as String, 0)).joinToString("") { "%02x".format(it) }
    /**
     * Casts the answer to a map, so an error string here fails with a ClassCastException rather
     * than an assertion.
     */
    fun id(method: String = "getOrCreateDeviceIdentity") = call(method) as Map<*, *>
    fun key(method: String = "getOrCreateDeviceIdentity") = id(method)["publicKeySpkiBase64"]
    fun sign(p: String, m: String = "signPayload") = call(m, "payloadBase64" to p)
    fun verify(p: String, s: Any?, m: String = "verifyPayload") =
        call(m, "payloadBase64" to p, "signatureBase64" to s)

    @Test
    fun deviceIdentity() {
        val id = id()
        // The identity map must hold exactly eight entries, although only five are checked by
        // value.
        assertEquals(8, id.size)
        assertEquals(activity.packageName, id["packageName"])
        assertEquals(sha(id["publicKeySpkiBase64"]), id["devicePublicKeySha256"])
        assertEquals(sha(cert), id["signingCertificateSha256"])
        assertEquals(false, id["hardwareBacked"])
        // A second call returns the same public key, so the stored key is reused rather than
        // created again.
        assertEquals(id["publicKeySpkiBase64"], key())
        info().signingInfo = null
        assertEquals(err + "Application signing information is unavailable.", call("getOrCreateDeviceIdentity"))
    }

    @Test
    fun signVerifyThenDeleteDeviceKey() {
        val signature = sign(hello)
        assertEquals(true, verify(hello, signature))
        // The same signature over a different payload must not verify.
        assertEquals(false, verify(b64(cert), signature))
        val before = key()
        // deleteDeviceKey answers null; the next key() call creates a new key, so the old
        // signature stops verifying.
        assertEquals(null, call("deleteDeviceKey"))
        assertNotEquals(before, key())
        assertEquals(false, verify(hello, signature))
    }

    @Test
    fun customerKeyAndRotation() {
        val signature = sign(hello, "signCustomerRentalKeyPayload")
        assertEquals(true, verify(hello, signature, "verifyCustomerRentalKeyPayload"))
        // A customer-key signature fails against the device key, so the two keys are separate.
        assertEquals(false, verify(hello, signature))
        val device = key()
        val customer = id("getOrCreateCustomerRentalKeyIdentity")
        assertEquals(sha(customer["publicKeySpkiBase64"]), customer["publicKeySha256"])
        // Rotation replaces only the customer key; the device key read afterwards is unchanged.
        assertEquals(null, call("deleteCustomerRentalKeyForRotation"))
        assertNotEquals(customer["publicKeySpkiBase64"], key("getOrCreateCustomerRentalKeyIdentity"))
        assertEquals(device, key())
    }

    @Test
    fun unknownMethodAndDetachedPlugin() {
        assertEquals("notImplemented", call("rotateEverything"))
        val plugin = DeviceSecurityPlugin()
        // Attaching and then detaching clears the plugin's context, so a direct onMethodCall
        // afterwards gets the context-unavailable error.
        FlutterPluginBinding(activity, activity.messenger).let { plugin.onAttachedToEngine(it); plugin.onDetachedFromEngine(it) }
        assertEquals(err + "Android application context is unavailable.",
            answer { plugin.onMethodCall(MethodCall("signPayload", mapOf("payloadBase64" to hello)), it) })
    }

    @Test
    fun payloadRules() {
        // A payload of only whitespace counts as missing, not as an empty payload.
        assertEquals(err + "payloadBase64 is required.", sign("  \n"))
        val range = err + "Payload length is outside the allowed range."
        assertEquals(range, sign("!!")) // decodes to nothing
        // 8193 bytes are rejected while 8192 bytes sign and verify, so 8192 is the inclusive upper
        // bound.
        assertEquals(range, sign(b64(ByteArray(8193))))
        assertEquals(true, verify(b64(ByteArray(8192)), sign(b64(ByteArray(8192)))))
        // A blank signature and a missing one give the same required error, for both verify
        // methods.
        assertEquals(err + "signatureBase64 is required.", verify(hello, " "))
        assertEquals(err + "signatureBase64 is required.", verify(hello, null, "verifyCustomerRentalKeyPayload"))
        // A single character is not valid Base64, and the decoding error's message is passed
        // through after the prefix.
        assertEquals(err + "bad base-64", sign("a"))
    }
}

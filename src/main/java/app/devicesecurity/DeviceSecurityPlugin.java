package app.devicesecurity;

import io.flutter.plugin.common.MethodResult;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCallHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPluginBinding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import calls.MethodCall;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.Pair;

/**
 * Platform channel handler that signs and verifies payloads with RSA keys held in the Android Keystore.
 */
public final class DeviceSecurityPlugin implements FlutterPlugin, MethodCallHandler {
    /**
     * Both fields are non-null only between onAttachedToEngine and onDetachedFromEngine.
     */
    public MethodChannel channel;
    public Context context;

    public static KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before use. A null parameter is the usual
        // load for this provider, and it is redone on every call.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Accepts only a non-blank Base64 string that decodes to 1 to 8192 bytes. For anything else it
     * throws through Preconditions.fail. An 8192-byte payload is 10924 Base64 characters with
     * padding.
     */
    public static byte[] getPayload(MethodCall methodCall) {
        String str = (String) methodCall.argument("payloadBase64");
        if (str != null) {
            String trimmed = StringsKt.trim((CharSequence) str).toString();
            if (trimmed != null) {
                // A whitespace-only value becomes null here and ends at the "required" message,
                // not the range message.
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    // Flag 0 is Base64.DEFAULT, which tolerates line breaks. Malformed input
                    // throws IllegalArgumentException, and onMethodCall() reports it as an error.
                    byte[] decode = Base64.decode(trimmed, 0);
                    // getClass() throws NullPointerException on null, so it serves as a null
                    // check.
                    decode.getClass();
                    // An empty decode and an oversized one both get the same range message.
                    if (decode.length != 0) {
                        if (decode.length <= 8192) {
                            return decode;
                        }
                    }
                    Preconditions.fail("Payload length is outside the allowed range.");
                    return null;
                }
            }
        }
        Preconditions.fail("payloadBase64 is required.");
        return null;
    }

    /**
     * A key is created only when the alias is absent. An existing entry is kept as is, even if it
     * was made with other parameters.
     */
    public static void ensureRsaKey(String str) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = getKeyStore();
        if (keyStore.containsAlias(str)) {
            return;
        }
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(str, 12); // PURPOSE_SIGN | VERIFY
        builder.setKeySize(2048);
        // The digest and padding must match the "SHA256withRSA" used for signing and verifying.
        // The keystore refuses operations outside the authorised digests and paddings.
        builder.setDigests("SHA-256");
        builder.setSignaturePaddings("PKCS1");
        // No user authentication is needed, so signing works without a lock-screen prompt.
        builder.setUserAuthenticationRequired(false);
        KeyGenParameterSpec build = builder.build();
        build.getClass();
        keyPairGenerator.initialize(build);
        // The returned pair is not needed, because the keystore persists it under the alias and
        // later calls read it from there.
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Checked exceptions propagate to onMethodCall(), which turns them into an error reply.
     */
    public static void handleMethodCall(Context context, MethodCall methodCall, MethodResult methodResult)
            throws PackageManager.NameNotFoundException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, UnrecoverableKeyException, CertificateException {
        PrivateKey key = null;
        // Alias strings are persistent keystore identifiers. Changing one leaves the existing key
        // unreachable and causes a new one to be created.
        String deviceKeyAlias = "krh_license_device_key_v2";
        // Stays null when the boot_count setting is missing, and is sent as a null value.
        Object bootCount = null;
        String method = (String) methodCall.method;
        switch (method) {
            case "getOrCreateDeviceIdentity": {
                // Ensuring the key first means the first call on a fresh install creates the key
                // before reading its certificate.
                ensureRsaKey(deviceKeyAlias);
                KeyStore keyStore = getKeyStore();
                Certificate certificate = keyStore.getCertificate(deviceKeyAlias);
                if (certificate == null) {
                    Preconditions.fail("Device public certificate is unavailable.");
                    return;
                }
                byte[] encoded = certificate.getPublicKey().getEncoded();
                encoded.getClass();
                String packageName = context.getPackageName();
                Pair keyValuePair = new Pair("packageName", packageName);
                // 2 = Base64.NO_WRAP
                String base64 = Base64.encodeToString(encoded, 2);
                Pair keyValuePair2 = new Pair("publicKeySpkiBase64", base64);
                Pair keyValuePair3 = new Pair("devicePublicKeySha256", sha256Hex(encoded));
                android.content.pm.Signature[] signatureArr;
                // Signing info is read through SigningInfo from API 28 on and through the older
                // signatures field below that.
                if (Build.VERSION.SDK_INT >= 28) {
                    // 134217728 = PackageManager.GET_SIGNING_CERTIFICATES
                    SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                    if (signingInfo == null) {
                        Preconditions.fail("Application signing information is unavailable.");
                        return;
                    }
                    android.content.pm.Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                    if (apkContentsSigners == null) {
                        Preconditions.fail("Application signing information is unavailable.");
                        return;
                    }
                    signatureArr = apkContentsSigners;
                } else {
                    // 64 = PackageManager.GET_SIGNATURES
                    signatureArr = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
                    if (signatureArr == null) {
                        Preconditions.fail("Application signature is unavailable.");
                        return;
                    }
                }
                // Every signer is hashed and duplicates are removed, but only the first distinct
                // hash is reported.
                ArrayList arrayList2 = new ArrayList(signatureArr.length);
                int length = signatureArr.length;
                for (int i2 = 0; i2 < length; i2++) {
                    byte[] byteArray = signatureArr[i2].toByteArray();
                    byteArray.getClass();
                    arrayList2.add(sha256Hex(byteArray));
                }
                List distinct = CollectionsKt.distinct(arrayList2);
                String signingSha256 = (String) CollectionsKt.firstOrNull(distinct);
                if (signingSha256 == null) {
                    Preconditions.fail("Application has no signing certificate.");
                    return;
                }
                Pair keyValuePair4 = new Pair("signingCertificateSha256", signingSha256);
                // elapsedRealtime restarts at each boot. bootCount, when present, tells readings
                // from different boots apart, and the wall clock is sent alongside them.
                Pair keyValuePair5 = new Pair("elapsedRealtimeMillis", Long.valueOf(SystemClock.elapsedRealtime()));
                // -1 is the default when the setting is absent. Any negative value is reported as
                // null.
                int bootCountSetting = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
                if (bootCountSetting >= 0) {
                    bootCount = Integer.valueOf(bootCountSetting);
                }
                methodResult.success(MapsKt.mapOf(
                        keyValuePair,
                        keyValuePair2,
                        keyValuePair3,
                        keyValuePair4,
                        keyValuePair5,
                        new Pair("bootCount", bootCount),
                        new Pair("wallClockMillis", Long.valueOf(System.currentTimeMillis())),
                        new Pair("hardwareBacked", Boolean.valueOf(isHardwareBacked(deviceKeyAlias, keyStore)))
                ));
                return;
            }
            case "signCustomerRentalKeyPayload": {
                // Uses its own alias, so deleting or rotating this key leaves the device key
                // untouched.
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                byte[] payload2 = getPayload(methodCall);
                // Keystore entries have no password, so null is passed.
                Key key2 = getKeyStore().getKey("krh_customer_rental_key_signer_v1", null);
                if (key2 instanceof PrivateKey) {
                    key = (PrivateKey) key2;
                }
                if (key == null) {
                    Preconditions.fail("Private signing key is unavailable.");
                    return;
                }
                Signature instance = Signature.getInstance("SHA256withRSA");
                instance.initSign(key);
                instance.update(payload2);
                String signed = Base64.encodeToString(instance.sign(), 2);
                signed.getClass();
                methodResult.success(signed);
                return;
            }
            case "getOrCreateCustomerRentalKeyIdentity": {
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                KeyStore keyStore2 = getKeyStore();
                Certificate certificate2 = keyStore2.getCertificate("krh_customer_rental_key_signer_v1");
                if (certificate2 == null) {
                    Preconditions.fail("Customer Rental Key public certificate is unavailable.");
                    return;
                }
                byte[] encoded2 = certificate2.getPublicKey().getEncoded();
                String base642 = Base64.encodeToString(encoded2, 2);
                Pair keyValuePair6 = new Pair("publicKeySpkiBase64", base642);
                encoded2.getClass();
                methodResult.success(MapsKt.mapOf(keyValuePair6, new Pair("publicKeySha256", sha256Hex(encoded2)), new Pair("hardwareBacked", Boolean.valueOf(isHardwareBacked("krh_customer_rental_key_signer_v1", keyStore2)))));
                return;
            }
            case "verifyPayload": {
                // This creates the key if it is missing. After deleteDeviceKey, a verify call
                // therefore makes a new key and older signatures no longer verify.
                ensureRsaKey(deviceKeyAlias);
                byte[] payload3 = getPayload(methodCall);
                String signatureBase64 = (String) methodCall.argument("signatureBase64");
                if (signatureBase64 != null) {
                    String trimmed = StringsKt.trim((CharSequence) signatureBase64).toString();
                    if (trimmed != null) {
                        signatureBase64 = trimmed.length() <= 0 ? null : trimmed;
                        if (signatureBase64 != null) {
                            byte[] decode = Base64.decode(signatureBase64, 0);
                            Certificate certificate3 = getKeyStore().getCertificate(deviceKeyAlias);
                            if (certificate3 == null) {
                                Preconditions.fail("Device public key is unavailable.");
                                return;
                            }
                            PublicKey publicKey3 = certificate3.getPublicKey();
                            if (publicKey3 == null) {
                                Preconditions.fail("Device public key is unavailable.");
                                return;
                            }
                            Signature instance2 = Signature.getInstance("SHA256withRSA");
                            instance2.initVerify(publicKey3);
                            instance2.update(payload3);
                            // A signature that is well formed but does not match yields false
                            // rather than an error.
                            methodResult.success(Boolean.valueOf(instance2.verify(decode)));
                            return;
                        }
                    }
                }
                Preconditions.fail("signatureBase64 is required.");
                return;
            }
            // Idempotent: it succeeds whether or not the alias existed. The next identity or sign
            // call creates a fresh key.
            case "deleteCustomerRentalKeyForRotation": {
                KeyStore keyStore3 = getKeyStore();
                if (keyStore3.containsAlias("krh_customer_rental_key_signer_v1")) {
                    keyStore3.deleteEntry("krh_customer_rental_key_signer_v1");
                }
                methodResult.success(null);
                return;
            }
            case "deleteDeviceKey": {
                KeyStore keyStore4 = getKeyStore();
                if (keyStore4.containsAlias(deviceKeyAlias)) {
                    keyStore4.deleteEntry(deviceKeyAlias);
                }
                methodResult.success(null);
                return;
            }
            case "signPayload": {
                ensureRsaKey(deviceKeyAlias);
                byte[] payload4 = getPayload(methodCall);
                Key key3 = getKeyStore().getKey(deviceKeyAlias, null);
                if (key3 instanceof PrivateKey) {
                    key = (PrivateKey) key3;
                }
                if (key == null) {
                    Preconditions.fail("Device private key is unavailable.");
                    return;
                }
                Signature instance3 = Signature.getInstance("SHA256withRSA");
                instance3.initSign(key);
                instance3.update(payload4);
                methodResult.success(Base64.encodeToString(instance3.sign(), 2));
                return;
            }
            case "verifyCustomerRentalKeyPayload": {
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                byte[] payload5 = getPayload(methodCall);
                String signatureBase64 = (String) methodCall.argument("signatureBase64");
                if (signatureBase64 != null) {
                    String trimmed = StringsKt.trim((CharSequence) signatureBase64).toString();
                    if (trimmed != null) {
                        signatureBase64 = trimmed.length() <= 0 ? null : trimmed;
                        if (signatureBase64 != null) {
                            byte[] decode2 = Base64.decode(signatureBase64, 0);
                            Certificate certificate4 = getKeyStore().getCertificate("krh_customer_rental_key_signer_v1");
                            if (certificate4 == null) {
                                Preconditions.fail("Customer Rental Key public key is unavailable.");
                                return;
                            }
                            PublicKey publicKey4 = certificate4.getPublicKey();
                            if (publicKey4 == null) {
                                Preconditions.fail("Customer Rental Key public key is unavailable.");
                                return;
                            }
                            Signature instance4 = Signature.getInstance("SHA256withRSA");
                            instance4.initVerify(publicKey4);
                            instance4.update(payload5);
                            methodResult.success(Boolean.valueOf(instance4.verify(decode2)));
                            return;
                        }
                    }
                }
                Preconditions.fail("signatureBase64 is required.");
                return;
            }
            default:
                methodResult.notImplemented();
                return;
        }
    }

    /**
     * Never throws. A missing key, a non-private entry or any lookup failure all give false.
     */
    public static boolean isHardwareBacked(String str, KeyStore keyStore) {
        PrivateKey privateKey = null;
        try {
            Key key = keyStore.getKey(str, null);
            if (key instanceof PrivateKey) {
                privateKey = (PrivateKey) key;
            }
            if (privateKey == null) {
                return false;
            }
            // KeyInfo can only be obtained through a KeyFactory of the AndroidKeyStore provider.
            KeyFactory instance = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
            KeyInfo keySpec = (KeyInfo) instance.getKeySpec(privateKey, KeyInfo.class);
            return keySpec.isInsideSecureHardware();
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Returns lowercase hex, two characters per byte, 64 in total.
     */
    public static String sha256Hex(byte[] bArr) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bArr);
        digest.getClass();
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", (Byte b) -> {
            // The mask undoes sign extension: byte -1 gives "ff" instead of "ffffffff", and byte
            // 10 gives "a", padded here to "0a".
            String byteString = Integer.toHexString(b & 255);
            return byteString.length() == 1 ? "0".concat(byteString) : byteString;
        });
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterPluginBinding.getClass();
        this.context = flutterPluginBinding.applicationContext;
        // The channel name must match the one used on the Dart side, or calls never arrive.
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.binaryMessenger, "com.example.kasir_rental/device_security");
        methodChannel.setMethodCallHandler(this);
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterPluginBinding.getClass();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
        // With context cleared, later calls to onMethodCall() answer with an error instead of using a
        // stale context.
        this.context = null;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        methodCall.getClass();
        Context context = this.context;
        if (context == null) {
            methodResult.error("DEVICE_SECURITY_NATIVE_ERROR", "Android application context is unavailable.", null);
            return;
        }
        // Any Throwable from the handler, including decode and keystore failures, becomes a
        // DEVICE_SECURITY_NATIVE_ERROR reply carrying the exception message, or a fixed text when
        // the message is null.
        try {
            handleMethodCall(context, methodCall, methodResult);
        } catch (Throwable th) {
            String message = th.getMessage();
            methodResult.error("DEVICE_SECURITY_NATIVE_ERROR",
                    message == null ? "Android device security operation failed." : message, null);
        }
    }
}

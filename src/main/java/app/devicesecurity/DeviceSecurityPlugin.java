/*
 * Exposes RSA signing and verification with keys held in the Android Keystore to a Flutter method
 * channel. onAttachedToEngine stores the application context and registers this instance as the
 * channel's handler. onMethodCall checks that context, passes each call to handleMethodCall, and
 * turns anything thrown into a DEVICE_SECURITY_NATIVE_ERROR reply. handleMethodCall dispatches on
 * the method name across two aliases, a device key and a customer rental key, and creates either
 * one through ensureRsaKey before using it. getPayload validates the Base64 payload that the
 * signing and verifying cases share, while sha256Hex and isHardwareBacked fill in the identity
 * maps.
 */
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
import android.security.keystore.KeyProperties;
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
     * Set on attach and nulled on detach; it is kept so that detach can unregister the handler
     * from the same channel.
     */
    public MethodChannel channel;
    /**
     * Application context taken from the binding; onMethodCall reads it on every call and refuses
     * to work while it is null.
     */
    public Context context;

    /**
     * Returns a newly loaded AndroidKeyStore instance on each call, so every case sees the entries
     * as they are at that moment, including ones just generated or deleted.
     */
    public static KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore has to be loaded before any alias lookup; it takes no input stream
        // or password, hence null.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Accepts only a non-blank Base64 string that decodes to 1 to 8192 bytes. For anything else it
     * throws through Preconditions.fail. An 8192-byte payload is 10924 Base64 characters with
     * padding.
     */
    public static byte[] getPayload(MethodCall methodCall) {
        // A missing argument, a null value and a whitespace-only string all fall through to the
        // "payloadBase64 is required." failure at the end, because an empty trimmed string is
        // replaced by null.
        String payloadBase64 = methodCall.argument("payloadBase64");
        if (payloadBase64 != null) {
            String trimmed = StringsKt.trim(payloadBase64).toString();
            if (trimmed != null) {
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    // Base64.DEFAULT tolerates line breaks. Malformed input throws
                    // IllegalArgumentException, and onMethodCall() reports it as an error.
                    byte[] payload = Base64.decode(trimmed, Base64.DEFAULT);
                    payload.getClass();
                    // An empty payload and an oversized one both get the same range message.
                    if (payload.length != 0) {
                        if (payload.length <= 8192) {
                            return payload;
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
     * Returns early when the alias already exists, so an existing key is reused and its parameters
     * are never checked against the spec built below.
     */
    public static void ensureRsaKey(String alias) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = getKeyStore();
        if (keyStore.containsAlias(alias)) {
            return;
        }
        // Builds a 2048-bit RSA pair inside the keystore that is limited to signing and verifying
        // with SHA-256 and PKCS#1 padding and needs no user authentication; these limits must
        // match the SHA256withRSA Signature used in handleMethodCall.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
        builder.setKeySize(2048);
        builder.setDigests("SHA-256");
        builder.setSignaturePaddings("PKCS1");
        builder.setUserAuthenticationRequired(false);
        KeyGenParameterSpec spec = builder.build();
        spec.getClass();
        keyPairGenerator.initialize(spec);
        // The generated pair is stored under the alias and the returned object is dropped; callers
        // reload the key through getKeyStore.
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Checked exceptions propagate to onMethodCall(), which turns them into an error reply.
     */
    public static void handleMethodCall(Context context, MethodCall methodCall, MethodResult methodResult)
            throws PackageManager.NameNotFoundException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, UnrecoverableKeyException, CertificateException {
        // Shared by both signing cases; it stays null unless the keystore entry is a PrivateKey,
        // which leads to the "unavailable" failures.
        PrivateKey key = null;
        String deviceKeyAlias = "krh_license_device_key_v2";
        // Stays null when the boot count setting is absent, and the identity map then carries a
        // null "bootCount" value.
        Object bootCount = null;
        // Unknown method names reach the default branch and are answered with notImplemented.
        switch (methodCall.method) {
            // Ensures the device key exists, then replies with a map of the package name, the
            // public key as Base64, its SHA-256 hex, the app signing certificate hash, two clocks,
            // the boot count and the hardware flag.
            case "getOrCreateDeviceIdentity": {
                ensureRsaKey(deviceKeyAlias);
                KeyStore keyStore = getKeyStore();
                Certificate certificate = keyStore.getCertificate(deviceKeyAlias);
                if (certificate == null) {
                    Preconditions.fail("Device public certificate is unavailable.");
                    return;
                }
                // For a keystore certificate's public key, getEncoded gives the DER
                // SubjectPublicKeyInfo bytes; the same bytes are sent as NO_WRAP Base64 (no line
                // breaks) and hashed.
                byte[] encoded = certificate.getPublicKey().getEncoded();
                encoded.getClass();
                Pair packageNameEntry = new Pair("packageName", context.getPackageName());
                Pair publicKeyEntry = new Pair("publicKeySpkiBase64", Base64.encodeToString(encoded, Base64.NO_WRAP));
                Pair publicKeyHashEntry = new Pair("devicePublicKeySha256", sha256Hex(encoded));
                android.content.pm.Signature[] signers;
                // API 28 and above read SigningInfo with GET_SIGNING_CERTIFICATES, and older
                // releases fall back to GET_SIGNATURES.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                    if (signingInfo == null) {
                        Preconditions.fail("Application signing information is unavailable.");
                        return;
                    }
                    // getApkContentsSigners returns the certificates that signed the current APK
                    // contents.
                    android.content.pm.Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                    if (apkContentsSigners == null) {
                        Preconditions.fail("Application signing information is unavailable.");
                        return;
                    }
                    signers = apkContentsSigners;
                } else {
                    signers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    if (signers == null) {
                        Preconditions.fail("Application signature is unavailable.");
                        return;
                    }
                }
                ArrayList signerHashes = new ArrayList(signers.length);
                for (int i = 0; i < signers.length; i++) {
                    byte[] byteArray = signers[i].toByteArray();
                    byteArray.getClass();
                    signerHashes.add(sha256Hex(byteArray));
                }
                // Duplicate hashes collapse and only the first in signer order is reported; with
                // several distinct signers the rest are dropped, and an empty signer array yields
                // null and fails.
                List distinct = CollectionsKt.distinct(signerHashes);
                String signingSha256 = (String) CollectionsKt.firstOrNull(distinct);
                if (signingSha256 == null) {
                    Preconditions.fail("Application has no signing certificate.");
                    return;
                }
                Pair signingEntry = new Pair("signingCertificateSha256", signingSha256);
                // elapsedRealtime counts milliseconds since boot, including deep sleep, and does
                // not move when the wall clock is changed, unlike currentTimeMillis, which is sent
                // as wallClockMillis.
                Pair elapsedRealtimeEntry = new Pair("elapsedRealtimeMillis", Long.valueOf(SystemClock.elapsedRealtime()));
                // Read with a default of -1, so a missing setting gives a negative value, and
                // bootCount stays null.
                int bootCountSetting = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
                if (bootCountSetting >= 0) {
                    bootCount = Integer.valueOf(bootCountSetting);
                }
                methodResult.success(MapsKt.mapOf(
                        packageNameEntry,
                        publicKeyEntry,
                        publicKeyHashEntry,
                        signingEntry,
                        elapsedRealtimeEntry,
                        new Pair("bootCount", bootCount),
                        new Pair("wallClockMillis", Long.valueOf(System.currentTimeMillis())),
                        new Pair("hardwareBacked", Boolean.valueOf(isHardwareBacked(deviceKeyAlias, keyStore)))
                ));
                return;
            }
            // The key is ensured before the payload is validated, so a call with a bad payload
            // still leaves the key created.
            case "signCustomerRentalKeyPayload": {
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                byte[] payload = getPayload(methodCall);
                // Android keystore entries carry no password, so null is passed.
                Key entry = getKeyStore().getKey("krh_customer_rental_key_signer_v1", null);
                if (entry instanceof PrivateKey) {
                    key = (PrivateKey) entry;
                }
                if (key == null) {
                    Preconditions.fail("Private signing key is unavailable.");
                    return;
                }
                // SHA256withRSA matches the digest and padding the key was generated with; a
                // 2048-bit key yields a 256-byte signature, which is 344 Base64 characters with
                // NO_WRAP.
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(key);
                signature.update(payload);
                String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
                signed.getClass();
                methodResult.success(signed);
                return;
            }
            // Replies with only the rental key's public key as Base64, its SHA-256 hex under
            // "publicKeySha256" (the device identity uses "devicePublicKeySha256") and the
            // hardware flag.
            case "getOrCreateCustomerRentalKeyIdentity": {
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                KeyStore keyStore = getKeyStore();
                Certificate certificate = keyStore.getCertificate("krh_customer_rental_key_signer_v1");
                if (certificate == null) {
                    Preconditions.fail("Customer Rental Key public certificate is unavailable.");
                    return;
                }
                byte[] encoded = certificate.getPublicKey().getEncoded();
                Pair publicKeyEntry = new Pair("publicKeySpkiBase64", Base64.encodeToString(encoded, Base64.NO_WRAP));
                encoded.getClass();
                methodResult.success(MapsKt.mapOf(publicKeyEntry, new Pair("publicKeySha256", sha256Hex(encoded)), new Pair("hardwareBacked", Boolean.valueOf(isHardwareBacked("krh_customer_rental_key_signer_v1", keyStore)))));
                return;
            }
            // Verifies against the device key's own certificate, so it accepts only signatures
            // made by this keystore's device key, such as those from signPayload, and replies true
            // or false.
            case "verifyPayload": {
                ensureRsaKey(deviceKeyAlias);
                byte[] payload = getPayload(methodCall);
                String signatureBase64 = methodCall.argument("signatureBase64");
                if (signatureBase64 != null) {
                    String trimmed = StringsKt.trim(signatureBase64).toString();
                    if (trimmed != null) {
                        // A whitespace-only signature becomes null and falls through to the
                        // "signatureBase64 is required." failure.
                        signatureBase64 = trimmed.length() <= 0 ? null : trimmed;
                        if (signatureBase64 != null) {
                            // Malformed Base64 here throws IllegalArgumentException, which
                            // onMethodCall turns into an error reply instead of false.
                            byte[] signatureBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
                            Certificate certificate = getKeyStore().getCertificate(deviceKeyAlias);
                            if (certificate == null) {
                                Preconditions.fail("Device public key is unavailable.");
                                return;
                            }
                            PublicKey publicKey = certificate.getPublicKey();
                            if (publicKey == null) {
                                Preconditions.fail("Device public key is unavailable.");
                                return;
                            }
                            Signature signature = Signature.getInstance("SHA256withRSA");
                            signature.initVerify(publicKey);
                            signature.update(payload);
                            methodResult.success(Boolean.valueOf(signature.verify(signatureBytes)));
                            return;
                        }
                    }
                }
                Preconditions.fail("signatureBase64 is required.");
                return;
            }
            // Removes the rental key if it is present and succeeds either way; the next case that
            // uses this alias generates a new pair with a different public key, so signatures made
            // before the deletion no longer verify here.
            case "deleteCustomerRentalKeyForRotation": {
                KeyStore keyStore = getKeyStore();
                if (keyStore.containsAlias("krh_customer_rental_key_signer_v1")) {
                    keyStore.deleteEntry("krh_customer_rental_key_signer_v1");
                }
                methodResult.success(null);
                return;
            }
            // Same as the rental key deletion, for the device alias; a later identity call then
            // reports a new public key and hash.
            case "deleteDeviceKey": {
                KeyStore keyStore = getKeyStore();
                if (keyStore.containsAlias(deviceKeyAlias)) {
                    keyStore.deleteEntry(deviceKeyAlias);
                }
                methodResult.success(null);
                return;
            }
            // Signs with the device key; the reply is Base64 with NO_WRAP and can be checked with
            // verifyPayload.
            case "signPayload": {
                ensureRsaKey(deviceKeyAlias);
                byte[] payload = getPayload(methodCall);
                Key entry = getKeyStore().getKey(deviceKeyAlias, null);
                if (entry instanceof PrivateKey) {
                    key = (PrivateKey) entry;
                }
                if (key == null) {
                    Preconditions.fail("Device private key is unavailable.");
                    return;
                }
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(key);
                signature.update(payload);
                methodResult.success(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
                return;
            }
            // Mirrors verifyPayload but checks the signature against the rental key's certificate,
            // so it pairs with signCustomerRentalKeyPayload.
            case "verifyCustomerRentalKeyPayload": {
                ensureRsaKey("krh_customer_rental_key_signer_v1");
                byte[] payload = getPayload(methodCall);
                String signatureBase64 = methodCall.argument("signatureBase64");
                if (signatureBase64 != null) {
                    String trimmed = StringsKt.trim(signatureBase64).toString();
                    if (trimmed != null) {
                        signatureBase64 = trimmed.length() <= 0 ? null : trimmed;
                        if (signatureBase64 != null) {
                            byte[] signatureBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
                            Certificate certificate = getKeyStore().getCertificate("krh_customer_rental_key_signer_v1");
                            if (certificate == null) {
                                Preconditions.fail("Customer Rental Key public key is unavailable.");
                                return;
                            }
                            PublicKey publicKey = certificate.getPublicKey();
                            if (publicKey == null) {
                                Preconditions.fail("Customer Rental Key public key is unavailable.");
                                return;
                            }
                            Signature signature = Signature.getInstance("SHA256withRSA");
                            signature.initVerify(publicKey);
                            signature.update(payload);
                            methodResult.success(Boolean.valueOf(signature.verify(signatureBytes)));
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
     * Asks the AndroidKeyStore KeyFactory for the KeyInfo of the alias's private key; a missing
     * key or any thrown error gives false, so false means either software-backed or not
     * determined.
     */
    public static boolean isHardwareBacked(String alias, KeyStore keyStore) {
        PrivateKey privateKey = null;
        try {
            Key key = keyStore.getKey(alias, null);
            if (key instanceof PrivateKey) {
                privateKey = (PrivateKey) key;
            }
            if (privateKey == null) {
                return false;
            }
            KeyFactory keyFactory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
            KeyInfo keyInfo = keyFactory.getKeySpec(privateKey, KeyInfo.class);
            return keyInfo.isInsideSecureHardware();
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Returns 64 lowercase hex characters for any input; joinToString is given limit -1, so no
     * truncation happens and the "..." marker is never appended.
     */
    public static String sha256Hex(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        digest.getClass();
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", (Byte b) -> {
            // The mask turns a signed byte into 0..255, so -1 becomes 255 and prints as "ff"; a
            // one-digit result such as "a" for 10 is padded to "0a".
            String byteString = Integer.toHexString(b & 255);
            return byteString.length() == 1 ? "0".concat(byteString) : byteString;
        });
    }

    /**
     * Uses the application context rather than an activity, and registers this instance on a fixed
     * channel name that the Dart side has to use as well.
     */
    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterPluginBinding.getClass();
        this.context = flutterPluginBinding.applicationContext;
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.binaryMessenger, "com.example.kasir_rental/device_security");
        methodChannel.setMethodCallHandler(this);
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterPluginBinding.getClass();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            // Unregisters the handler so that the messenger stops routing calls to this instance.
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
        // With context cleared, later calls to onMethodCall() answer with an error instead of using a
        // stale context.
        this.context = null;
    }

    /**
     * The catch covers keystore errors, Base64 decoding errors and failures raised through
     * Preconditions.fail; the exception message is forwarded when present, and a generic text is
     * used otherwise.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        methodCall.getClass();
        Context context = this.context;
        if (context == null) {
            methodResult.error("DEVICE_SECURITY_NATIVE_ERROR", "Android application context is unavailable.", null);
            return;
        }
        try {
            handleMethodCall(context, methodCall, methodResult);
        } catch (Throwable error) {
            String message = error.getMessage();
            methodResult.error("DEVICE_SECURITY_NATIVE_ERROR",
                    message == null ? "Android device security operation failed." : message, null);
        }
    }
}

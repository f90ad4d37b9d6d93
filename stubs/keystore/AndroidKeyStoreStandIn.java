// Stand-in for the device's Android keystore: the "AndroidKeyStore" JCA provider, in software.
// RSA key pairs are made for real and kept in memory by alias for the life of the process, each with
// a self-signed X.509 certificate carrying its public key.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {
   /** The device's keystore: alias -> entry. */
   static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
   /** AlgorithmIdentifier sha256WithRSAEncryption (1.2.840.113549.1.1.11) with NULL parameters. */
   private static final byte[] SHA256_WITH_RSA = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
         (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b, 0x05, 0x00};

   static final class Entry {
      final PrivateKey key;
      final X509Certificate certificate;
      final KeyGenParameterSpec spec;

      Entry(PrivateKey key, X509Certificate certificate, KeyGenParameterSpec spec) {
         this.key = key;
         this.certificate = certificate;
         this.spec = spec;
      }
   }

   public AndroidKeyStoreStandIn() {
      super("AndroidKeyStore", "1.0", "Stand-in for the Android keystore");
      // Only RSA key pairs are offered; the library's provider also generates EC key pairs and AES
      // and HMAC keys.
      put("KeyStore.AndroidKeyStore", Store.class.getName());
      put("KeyPairGenerator.RSA", Generator.class.getName());
      put("KeyFactory.RSA", Factory.class.getName());
   }

   /** Adds the provider once; one left by another class loader (another Robolectric sandbox) is replaced. */
   public static synchronized void install() {
      Provider current = Security.getProvider("AndroidKeyStore");
      if (current instanceof AndroidKeyStoreStandIn) {
         return;
      }
      if (current != null) {
         Security.removeProvider("AndroidKeyStore");
      }
      Security.addProvider(new AndroidKeyStoreStandIn());
   }

   public static final class Store extends KeyStoreSpi {
      /** Entries live in memory, so there is nothing to load. */
      @Override
      public void engineLoad(InputStream stream, char[] password) {
      }

      @Override
      public Key engineGetKey(String alias, char[] password) {
         Entry entry = ENTRIES.get(alias);
         // The key returned is an ordinary software RSA key whose encoded form is available, while
         // the library's keystore keys give null from getEncoded; nor are the spec's purposes or
         // digests enforced when it is used.
         return entry == null ? null : entry.key;
      }

      @Override
      public Certificate engineGetCertificate(String alias) {
         Entry entry = ENTRIES.get(alias);
         return entry == null ? null : entry.certificate;
      }

      @Override
      public boolean engineContainsAlias(String alias) {
         return ENTRIES.containsKey(alias);
      }

      @Override
      public void engineDeleteEntry(String alias) {
         ENTRIES.remove(alias);
      }

      @Override
      public Certificate[] engineGetCertificateChain(String alias) {
         // The library returns the alias's certificate chain here, as well as creation dates,
         // aliases, size and entry checks from the methods below; this stub throws
         // UnsupportedOperationException for all of them and for storing a Key object or a
         // certificate, which the library supports.
         throw new UnsupportedOperationException();
      }

      @Override
      public Date engineGetCreationDate(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetCertificateEntry(String alias, Certificate cert) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Enumeration<String> engineAliases() {
         throw new UnsupportedOperationException();
      }

      @Override
      public int engineSize() {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean engineIsKeyEntry(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean engineIsCertificateEntry(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public String engineGetCertificateAlias(Certificate cert) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineStore(OutputStream stream, char[] password) {
         throw new UnsupportedOperationException();
      }
   }

   /** Makes an RSA pair of the spec's key size and keeps it under the spec's alias. */
   public static final class Generator extends KeyPairGeneratorSpi {
      private KeyGenParameterSpec spec;

      @Override
      public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
         if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
         }
         spec = (KeyGenParameterSpec) params;
      }

      @Override
      public void initialize(int keysize, SecureRandom random) {
         throw new UnsupportedOperationException("KeyGenParameterSpec required");
      }

      @Override
      public KeyPair generateKeyPair() {
         if (spec == null) {
            throw new IllegalStateException("Not initialized");
         }
         try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            // With no key size in the spec, getKeySize gives -1, which the library's generator
            // replaces by a 2048-bit default but this stub hands to SunRsaSign as it is; the
            // spec's public exponent is also not used.
            rsa.initialize(spec.getKeySize());
            KeyPair pair = rsa.generateKeyPair();
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), certificate(pair, spec), spec));
            return pair;
         } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
         }
      }
   }

   /** Answers KeyInfo for the keys it holds: a software key, never inside secure hardware. */
   public static final class Factory extends KeyFactorySpi {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
         // The library's factory also gives X509EncodedKeySpec and RSAPublicKeySpec for its public
         // keys; this stub answers only KeyInfo, and only for a private key it holds.
         if (!KeyInfo.class.equals(keySpec)) {
            throw new InvalidKeySpecException("Only KeyInfo is supported");
         }
         for (Map.Entry<String, Entry> found : ENTRIES.entrySet()) {
            KeyGenParameterSpec spec = found.getValue().spec;
            if (found.getValue().key.equals(key)) {
               return (T) new KeyInfo(found.getKey(), false, KeyProperties.ORIGIN_GENERATED,
                     ((RSAKey) key).getModulus().bitLength(), spec.getKeyValidityStart(),
                     spec.getKeyValidityForOriginationEnd(), spec.getKeyValidityForConsumptionEnd(),
                     spec.getPurposes(), spec.getEncryptionPaddings(), spec.getSignaturePaddings(),
                     spec.getDigests(), spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                     spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(), false,
                     spec.isUserAuthenticationValidWhileOnBody(), spec.isUnlockedDeviceRequired(),
                     spec.isUserPresenceRequired(), spec.isInvalidatedByBiometricEnrollment(),
                     spec.isUserConfirmationRequired(), KeyProperties.SECURITY_LEVEL_SOFTWARE,
                     spec.getMaxUsageCount());
            }
         }
         throw new InvalidKeySpecException("Key is not in the keystore");
      }

      @Override
      public PublicKey engineGeneratePublic(KeySpec keySpec) {
         throw new UnsupportedOperationException();
      }

      @Override
      public PrivateKey engineGeneratePrivate(KeySpec keySpec) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Key engineTranslateKey(Key key) {
         throw new UnsupportedOperationException();
      }
   }

   /** A self-signed X.509 certificate with the spec's subject, serial number and validity. */
   static X509Certificate certificate(KeyPair pair, KeyGenParameterSpec spec) throws GeneralSecurityException {
      byte[] name = spec.getCertificateSubject().getEncoded();
      byte[] tbs = der(0x30, der(0x02, spec.getCertificateSerialNumber().toByteArray()), SHA256_WITH_RSA, name,
            der(0x30, time(spec.getCertificateNotBefore()), time(spec.getCertificateNotAfter())), name,
            pair.getPublic().getEncoded());
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(pair.getPrivate());
      signer.update(tbs);
      // A BIT STRING's content starts with the count of unused bits, here none.
      byte[] signature = der(0x03, new byte[1], signer.sign());
      byte[] encoded = der(0x30, tbs, SHA256_WITH_RSA, signature);
      return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded));
   }

   /** UTCTime up to 2049, GeneralizedTime from 2050, as X.509 asks. */
   private static byte[] time(Date date) {
      ZonedDateTime time = date.toInstant().atZone(ZoneOffset.UTC);
      boolean utc = time.getYear() < 2050;
      String text = DateTimeFormatter.ofPattern(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'").format(time);
      return der(utc ? 0x17 : 0x18, text.getBytes(StandardCharsets.US_ASCII));
   }

   /** One DER element: tag, definite length, then the parts as its content. */
   private static byte[] der(int tag, byte[]... parts) {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      for (byte[] part : parts) {
         content.writeBytes(part);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(tag);
      int length = content.size();
      if (length < 0x80) {
         out.write(length);
      } else {
         int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
         out.write(0x80 | bytes);
         for (int i = bytes - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
         }
      }
      out.writeBytes(content.toByteArray());
      return out.toByteArray();
   }
}

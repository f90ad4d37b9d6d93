// Stand-in for the device's package installer parser: reads an APK's package, versions and v1 signers.
package apkparser;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkArchiveParser {
   private ApkArchiveParser() {
   }

   /**
    * The package name, versionCode (with versionCodeMajor) and versionName of the APK's binary
    * AndroidManifest.xml, and one signer per v1 signature block (its first certificate).
    */
   public static PackageInfo parse(File apk) throws IOException, CertificateException {
      PackageInfo info = new PackageInfo();
      List<Signature> signers = new ArrayList<>();
      try (ZipFile zip = new ZipFile(apk)) {
         ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
         if (manifest == null) {
            throw new IOException("No AndroidManifest.xml in " + apk);
         }
         try (InputStream in = zip.getInputStream(manifest)) {
            readManifest(ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN), info);
         }
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         // Only v1 signature block files directly under META-INF are read, and nothing is
         // verified, whereas Android's own parser also reads v2 and v3 scheme signatures and
         // verifies them.
         for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            String name = e.nextElement().getName();
            String upper = name.toUpperCase(Locale.ROOT);
            if (name.startsWith("META-INF/") && name.indexOf('/', 9) < 0
                  && (upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"))) {
               try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
                  signers.add(new Signature(factory.generateCertificates(in).iterator().next().getEncoded()));
               }
            }
         }
      }
      if (info.packageName == null) {
         throw new IOException("No package name in " + apk);
      }
      if (!signers.isEmpty()) {
         info.signatures = signers.toArray(new Signature[0]);
         info.signingInfo = new SigningInfo(1, signers, null, null);
      }
      return info;
   }

   /** Reads the string pool and the attributes of the first start element, <manifest>. */
   private static void readManifest(ByteBuffer xml, PackageInfo info) throws IOException {
      if (xml.getShort(0) != 0x0003) {
         throw new IOException("Not a binary XML file");
      }
      String[] strings = null;
      long versionCode = 0;
      long versionCodeMajor = 0;
      // Parsing stops at the first start element, whereas Android's parser reads the whole
      // manifest.
      for (int chunk = xml.getShort(2); chunk + 8 <= xml.limit(); chunk += xml.getInt(chunk + 4)) {
         int type = xml.getShort(chunk) & 0xffff;
         if (type == 0x0001) {
            strings = readStringPool(xml, chunk);
         } else if (type == 0x0102 && strings != null) {
            int ext = chunk + (xml.getShort(chunk + 2) & 0xffff);
            int start = ext + (xml.getShort(ext + 8) & 0xffff);
            int size = xml.getShort(ext + 10) & 0xffff;
            int count = xml.getShort(ext + 12) & 0xffff;
            for (int i = 0; i < count; i++) {
               int attr = start + i * size;
               String name = strings[xml.getInt(attr + 4)];
               int rawValue = xml.getInt(attr + 8);
               int dataType = xml.get(attr + 15) & 0xff;
               int data = xml.getInt(attr + 16);
               // TYPE_STRING is 0x03; the int types run from TYPE_FIRST_INT 0x10 to 0x1f.
               String text = dataType == 0x03 ? strings[data] : rawValue >= 0 ? strings[rawValue] : null;
               boolean isInt = dataType >= 0x10 && dataType <= 0x1f;
               switch (name) {
                  case "package":
                     info.packageName = text;
                     break;
                  case "versionName":
                     info.versionName = text;
                     break;
                  case "versionCode":
                     versionCode = isInt ? data & 0xffffffffL : Long.parseLong(text);
                     break;
                  case "versionCodeMajor":
                     versionCodeMajor = isInt ? data & 0xffffffffL : Long.parseLong(text);
                     break;
                  default:
                     break;
               }
            }
            info.setLongVersionCode(versionCodeMajor << 32 | versionCode);
            return;
         }
      }
      throw new IOException("No <manifest> element");
   }

   private static String[] readStringPool(ByteBuffer xml, int chunk) {
      int count = xml.getInt(chunk + 8);
      boolean utf8 = (xml.getInt(chunk + 16) & 0x100) != 0;
      int stringsStart = chunk + xml.getInt(chunk + 20);
      String[] strings = new String[count];
      for (int i = 0; i < count; i++) {
         int at = stringsStart + xml.getInt(chunk + (xml.getShort(chunk + 2) & 0xffff) + i * 4);
         if (utf8) {
            at += (xml.get(at) & 0x80) != 0 ? 2 : 1; // length in characters
            int length = xml.get(at) & 0xff;
            if ((length & 0x80) != 0) {
               length = (length & 0x7f) << 8 | (xml.get(at + 1) & 0xff);
               at++;
            }
            strings[i] = new String(xml.array(), at + 1, length, StandardCharsets.UTF_8);
         } else {
            int length = xml.getShort(at) & 0xffff;
            if ((length & 0x8000) != 0) {
               length = (length & 0x7fff) << 16 | (xml.getShort(at + 2) & 0xffff);
               at += 2;
            }
            strings[i] = new String(xml.array(), at + 2, length * 2, StandardCharsets.UTF_16LE);
         }
      }
      return strings;
   }
}

/*
 * Immutable value record comparing an inspected APK with the installed package: names, new and
 * installed version codes, both lists of signing-certificate SHA-256 entries, and three
 * precomputed match flags. equals, hashCode and toString each walk all nine fields in declaration
 * order, so instances behave as plain data values in sets and as map keys.
 */
package app.alarm;

import util.SharedHelpers;

import java.util.List;

public final class ApkInspection {
      public final String packageName;
      public final String versionName;
      public final long versionCode;
      public final long installedVersionCode;
      /**
       * Compared with List.equals, so two inspections match only when both lists hold equal
       * elements in the same order; a reordered certificate list makes them unequal.
       */
      public final List signingCertificateSha256;
      public final List installedSigningCertificateSha256;
      /**
       * The three flags are stored as given and nothing here derives them from the other fields,
       * so callers must keep them consistent with the codes and lists.
       */
      public final boolean packageMatches;
      public final boolean signingCertificateMatches;
      public final boolean versionIsNewer;

      public ApkInspection(String packageName, String versionName, long versionCode, long installedVersionCode, List signingCertificateSha256, List installedSigningCertificateSha256, boolean packageMatches, boolean signingCertificateMatches, boolean versionIsNewer) {
         this.packageName = packageName;
         this.versionName = versionName;
         this.versionCode = versionCode;
         this.installedVersionCode = installedVersionCode;
         this.signingCertificateSha256 = signingCertificateSha256;
         this.installedSigningCertificateSha256 = installedSigningCertificateSha256;
         this.packageMatches = packageMatches;
         this.signingCertificateMatches = signingCertificateMatches;
         this.versionIsNewer = versionIsNewer;
      }

      /**
       * Fields are compared one by one and the first difference returns false. packageName,
       * versionName and both lists are dereferenced, so a null in any of them throws
       * NullPointerException instead of returning false. Example: two records equal except for
       * versionIsNewer true versus false reach the last comparison and return false.
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ApkInspection)) {
            return false;
         } else {
            ApkInspection other2 = (ApkInspection)other;
            if (!this.packageName.equals(other2.packageName)) {
               return false;
            } else if (!this.versionName.equals(other2.versionName)) {
               return false;
            } else if (this.versionCode != other2.versionCode) {
               return false;
            } else if (this.installedVersionCode != other2.installedVersionCode) {
               return false;
            } else if (!this.signingCertificateSha256.equals(other2.signingCertificateSha256)) {
               return false;
            } else if (!this.installedSigningCertificateSha256.equals(other2.installedSigningCertificateSha256)) {
               return false;
            } else if (this.packageMatches != other2.packageMatches) {
               return false;
            } else if (this.signingCertificateMatches != other2.signingCertificateMatches) {
               return false;
            } else {
               return this.versionIsNewer == other2.versionIsNewer;
            }
         }
      }

      /**
       * Stays consistent with equals because it uses exactly the same fields. Boolean.hashCode
       * yields 1231 for true and 1237 for false, and the last flag is added unmultiplied, so
       * flipping only versionIsNewer changes the hash by exactly 6.
       */
      @Override
      public int hashCode() {
         // Fields are folded in the same order as equals, each step multiplying by 31. The long
         // codes go through SharedHelpers.hashStep, and the last flag is added without a multiply.
         int result = this.packageName.hashCode() * 31;
         result = (this.versionName.hashCode() + result) * 31;
         result = SharedHelpers.hashStep(this.versionCode, result, 31);
         result = SharedHelpers.hashStep(this.installedVersionCode, result, 31);
         result = (this.signingCertificateSha256.hashCode() + result) * 31;
         result = (this.installedSigningCertificateSha256.hashCode() + result) * 31;
         result = (Boolean.hashCode(this.packageMatches) + result) * 31;
         result = (Boolean.hashCode(this.signingCertificateMatches) + result) * 31;
         return Boolean.hashCode(this.versionIsNewer) + result;
      }

      /**
       * Produces text like ApkInspection(packageName=..., versionName=..., ...), with the lists
       * printed by their own toString and the flags as true or false.
       */
      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder("ApkInspection(packageName=");
         builder.append(this.packageName);
         builder.append(", versionName=");
         builder.append(this.versionName);
         builder.append(", versionCode=");
         builder.append(this.versionCode);
         builder.append(", installedVersionCode=");
         builder.append(this.installedVersionCode);
         builder.append(", signingCertificateSha256=");
         builder.append(this.signingCertificateSha256);
         builder.append(", installedSigningCertificateSha256=");
         builder.append(this.installedSigningCertificateSha256);
         builder.append(", packageMatches=");
         builder.append(this.packageMatches);
         builder.append(", signingCertificateMatches=");
         builder.append(this.signingCertificateMatches);
         builder.append(", versionIsNewer=");
         builder.append(this.versionIsNewer);
         builder.append(")");
         return builder.toString();
      }
   }

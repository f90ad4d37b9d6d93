/*
 * Checks a downloaded APK and passes it to the system installer for a method-channel call,
 * alongside thin wrappers over platform getters. handleMethodCall dispatches by method name. Both
 * the inspect path and the install path go through resolveApkPath, which pins the file to one
 * cache subdirectory, and then readApkInfo, which compares the archive's package name, signer
 * digests from signatureSha256Set and version code with the running app. Every rejection is thrown
 * as an AlarmException with a code and a message rather than passed to result. installApk starts
 * the installer only after all checks pass.
 */
package app.update

import android.app.Notification
import android.app.job.JobParameters
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.DisplayCutout
import android.view.ViewConfiguration
import androidx.core.content.FileProvider
import app.alarm.AlarmException
import app.alarm.ApkInspection
import calls.MethodCall
import com.hammel.kasir_rental_by_hammel.MainActivity
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import io.flutter.plugin.common.MethodResult
import widgets.BaselineTextView

fun asyncHandler(looper: Looper): Handler = Handler.createAsync(looper)

fun createAsyncHandler(looper: Looper): Handler = Handler.createAsync(looper)

/**
 * Handler.createAsync does not exist below API 28, so older devices get an ordinary Handler whose
 * messages are not asynchronous.
 */
fun createAsyncHandlerCompat(looper: Looper): Handler =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Handler.createAsync(looper)
    } else {
        Handler(looper)
    }

fun mainExecutor(context: Context): Executor = context.mainExecutor

// Only reads the job's network; the value is not used.
fun readJobNetwork(parameters: JobParameters) {
    parameters.network
}

/**
 * Each Icon getter casts its argument, so a value that is not an Icon throws ClassCastException.
 */
fun iconResId(icon: Any): Int = (icon as Icon).resId

fun iconResPackage(icon: Any): String = (icon as Icon).resPackage

fun safeInsetBottom(cutout: DisplayCutout): Int = cutout.safeInsetBottom

fun safeInsetLeft(cutout: DisplayCutout): Int = cutout.safeInsetLeft

fun safeInsetRight(cutout: DisplayCutout): Int = cutout.safeInsetRight

fun safeInsetTop(cutout: DisplayCutout): Int = cutout.safeInsetTop

fun scaledHoverSlop(configuration: ViewConfiguration): Int = configuration.scaledHoverSlop

/**
 * The type tells which of the other getters apply: resId and resPackage belong to resource icons,
 * and uri belongs to URI-based ones.
 */
fun iconType(icon: Any): Int = (icon as Icon).type

fun iconUri(icon: Any): Uri = (icon as Icon).uri

/**
 * Unknown method names get notImplemented. Each known branch either calls result.success once or
 * throws before answering, so result is never answered twice.
 */
fun MainActivity.handleMethodCall(call: MethodCall, result: MethodResult) {
    when (call.method) {
        "canRequestPackageInstalls" -> {
            // Before API 26 there is no per-app install permission to check, so the answer is
            // true.
            result.success(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    packageManager.canRequestPackageInstalls()
                } else {
                    true
                },
            )
        }

        "openUnknownAppSourcesSettings" -> {
            // On API 25 and below no settings screen is opened, yet the call still succeeds with
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        // The package URI opens this app's own entry rather than the list of all
                        // apps. NEW_TASK lets the screen start in its own task.
                        data = Uri.parse("package:$packageName")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                try {
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    throw AlarmException(
                        "UNKNOWN_SOURCES_SETTINGS_UNAVAILABLE",
                        "Pengaturan izin instalasi aplikasi tidak tersedia pada perangkat ini.",
                    )
                }
            }
            result.success(null)
        }

        "inspectApk" -> {
            // Validation runs before parsing, so a file that is missing or outside the update
            // directory never reaches the package manager.
            val apk = resolveApkPath(call)
            val inspection = readApkInfo(apk)
            result.success(
                mapOf(
                    "packageName" to inspection.packageName,
                    "versionName" to inspection.versionName,
                    "versionCode" to inspection.versionCode,
                    "installedVersionCode" to inspection.installedVersionCode,
                    "signingCertificateSha256" to inspection.signingCertificateSha256,
                    "installedSigningCertificateSha256" to
                        inspection.installedSigningCertificateSha256,
                    "packageMatches" to inspection.packageMatches,
                    "signingCertificateMatches" to inspection.signingCertificateMatches,
                    "versionIsNewer" to inspection.versionIsNewer,
                ),
            )
        }

        "installApk" -> {
            val apk = resolveApkPath(call)
            // The checks run in a fixed order: install permission, package name, signer set, then
            // version. The first failure wins, and nothing is launched until all of them pass.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !packageManager.canRequestPackageInstalls()
            ) {
                throw AlarmException(
                    "UNKNOWN_SOURCES_PERMISSION_REQUIRED",
                    "Izinkan aplikasi memasang update dari sumber ini terlebih dahulu.",
                )
            }

            val inspection = readApkInfo(apk)
            if (!inspection.packageMatches) {
                throw AlarmException(
                    "APK_PACKAGE_MISMATCH",
                    "Package APK update tidak cocok dengan aplikasi terpasang.",
                )
            }
            if (!inspection.signingCertificateMatches) {
                throw AlarmException(
                    "APK_SIGNING_CERTIFICATE_MISMATCH",
                    "Sertifikat signing APK update tidak cocok dengan aplikasi terpasang.",
                )
            }
            if (!inspection.versionIsNewer) {
                throw AlarmException(
                    "APK_VERSION_NOT_NEWER",
                    "Version code APK update harus lebih tinggi dari aplikasi terpasang.",
                )
            }

            // The authority must match a provider declared for this app whose paths cover the
            // update directory; otherwise getUriForFile throws IllegalArgumentException.
            val contentUri =
                FileProvider.getUriForFile(
                    this,
                    "$packageName.update_file_provider",
                    apk,
                )
            val intent =
                Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive",
                    )
                    // The read grant lets the installer open the content URI, because it cannot
                    // read this app's private cache directly.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            try {
                startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                throw AlarmException(
                    "APK_INSTALLER_UNAVAILABLE",
                    "Android Package Installer tidak tersedia pada perangkat ini.",
                )
            }
            // Success means the installer screen was started, not that the update was installed.
            result.success(null)
        }

        else -> result.notImplemented()
    }
}

/**
 * Returns the canonical file only if its name ends in .apk in any case, it is an existing regular
 * file, and its direct parent is cacheDir/krh_app_updates. Canonical paths collapse .. and
 * symlinks before comparing, so cacheDir/krh_app_updates/../other/a.apk becomes
 * cacheDir/other/a.apk and is rejected. A file in a subfolder such as krh_app_updates/old/a.apk is
 * rejected too.
 */
fun MainActivity.resolveApkPath(call: MethodCall): File {
    // Whitespace is trimmed first, so a blank path counts as missing.
    val rawPath = call.argument<String>("apkPath")?.trim()
    if (rawPath.isNullOrEmpty()) {
        throw AlarmException("APK_PATH_REQUIRED", "apkPath wajib diisi.")
    }
    val apk = File(rawPath).canonicalFile
    val updateDirectory = File(cacheDir, "krh_app_updates").canonicalFile
    // Locale.ROOT keeps the lowercasing the same on every device locale, so UPDATE.APK passes. The
    // extension is checked before existence, so a missing .txt file reports APK_PATH_INVALID
    // rather than APK_FILE_NOT_FOUND.
    if (!apk.name.lowercase(Locale.ROOT).endsWith(".apk")) {
        throw AlarmException("APK_PATH_INVALID", "File update harus berformat .apk.")
    }
    if (!apk.isFile) {
        throw AlarmException("APK_FILE_NOT_FOUND", "File APK update tidak ditemukan.")
    }
    // The parent is compared by equality of canonical files, so only files directly inside the
    // update directory pass. A null parent also fails.
    if (apk.parentFile?.canonicalFile != updateDirectory) {
        throw AlarmException(
            "APK_PATH_OUTSIDE_UPDATE_DIRECTORY",
            "APK harus berasal dari folder update internal aplikasi.",
        )
    }
    return apk
}

/**
 * Parses the archive and reads the installed package with the same signature flag, then compares
 * the two. The package name must equal this app's, the signer digest sets must be equal, and the
 * version code must be strictly higher. For example, archive 42 against installed 41 gives
 * versionIsNewer true, while 41 against 41 gives false.
 */
fun MainActivity.readApkInfo(apk: File): ApkInspection {
    val sdkInt = Build.VERSION.SDK_INT
    val signatureFlags =
        if (sdkInt >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }
    // getPackageArchiveInfo returns null when the file cannot be parsed, and that becomes
    // APK_PARSE_FAILED.
    val archiveInfo =
        packageManager.getPackageArchiveInfo(apk.absolutePath, signatureFlags)
            ?: throw AlarmException("APK_PARSE_FAILED", "File update bukan APK Android yang valid.")
    val currentInfo =
        packageManager.getPackageInfo(
            packageName,
            if (sdkInt >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            },
        )
    val apkSigners = archiveInfo.signatureSha256Set()
    val installedSigners = currentInfo.signatureSha256Set()
    // From API 28 the long version code is read on both sides, so the comparison never mixes the
    // long and int forms.
    val apkVersionCode =
        if (sdkInt >= Build.VERSION_CODES.P) {
            archiveInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            archiveInfo.versionCode.toLong()
        }
    val installedVersionCode =
        if (sdkInt >= Build.VERSION_CODES.P) {
            currentInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            currentInfo.versionCode.toLong()
        }

    // The signer lists are sorted so the reported order is stable. The match flag compares the
    // sets themselves, where order and duplicates do not count. requireNonNull throws
    // NullPointerException if the archive has no package name.
    @Suppress("DEPRECATION")
    return ApkInspection(
        Objects.requireNonNull(archiveInfo.packageName),
        archiveInfo.versionName.orEmpty(),
        apkVersionCode,
        installedVersionCode,
        apkSigners.sorted(),
        installedSigners.sorted(),
        archiveInfo.packageName == packageName,
        apkSigners == installedSigners,
        apkVersionCode > installedVersionCode,
    )
}

fun setFirstBaselineToTopHeight(view: BaselineTextView, height: Int) {
    view.firstBaselineToTopHeight = height
}

fun resetSemanticAction(builder: Notification.Action.Builder) {
    builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE)
}

/**
 * Hashes each signer's encoded certificate bytes with SHA-256 and writes the digest as uppercase
 * hex, two characters per byte, so each entry is 64 characters long; a byte of -1 prints as FF.
 * Missing signing data and an empty signer array both throw APK_SIGNING_INFO_UNAVAILABLE, so any
 * returned set is non-empty. Identical certificates collapse into one entry.
 */
fun PackageInfo.signatureSha256Set(): Set<String> {
    val signers =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null signingInfo is treated the same as missing signatures on older releases.
            signingInfo?.apkContentsSigners
                ?: throw AlarmException(
                    "APK_SIGNING_INFO_UNAVAILABLE",
                    "Informasi signing certificate APK tidak tersedia.",
                )
        } else {
            @Suppress("DEPRECATION")
            signatures
                ?: throw AlarmException(
                    "APK_SIGNING_INFO_UNAVAILABLE",
                    "Informasi signing certificate APK tidak tersedia.",
                )
        }
    if (signers.isEmpty()) {
        throw AlarmException(
            "APK_SIGNING_INFO_UNAVAILABLE",
            "APK tidak mempunyai signing certificate.",
        )
    }
    return signers
        .map { signer ->
            MessageDigest
                .getInstance("SHA-256")
                .digest(signer.toByteArray())
                .joinToString("") { byte -> "%02X".format(byte) }
        }
        .toSet()
}

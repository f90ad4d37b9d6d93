/*
 * Builds real APKs with aapt and jarsigner on first use, registers their parsed info with the
 * shadow package manager and drives the app-update method channel. Its tests cover install
 * permission, the settings launch, APK inspection, the install intent, the order of install checks
 * and path rules. The installed package gets version 12 and the certificate of the same fixture,
 * so the other fixtures differ from it in package, signer or version. A last test checks platform
 * helper functions against values set directly on Android objects.
 */
package app.update

import io.flutter.plugin.common.MethodResult
import android.app.Notification
import android.content.Intent
import android.graphics.Insets
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.DisplayCutout
import android.view.ViewConfiguration
import apkparser.ApkArchiveParser
import calls.MethodCall
import com.hammel.kasir_rental_by_hammel.MainActivity
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import kotlin.io.path.createTempDirectory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import widgets.BaselineTextView

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    companion object {
        const val APP = "com.hammel.kasir_rental_by_hammel"
        /**
         * Temporary directory shared by the keystores, the manifest and the built APKs.
         */
        val work = createTempDirectory().toFile()

        /**
         * Starts the script with sh -c and returns the Process without waiting; callers wait
         * themselves.
         */
        fun sh(script: String) = ProcessBuilder("sh", "-c", script).start()

        /**
         * Uppercase hex SHA-256 of the certificate stored under alias in work/alias.p12, the form
         * the channel is expected to report.
         */
        fun sha(alias: String) = MessageDigest.getInstance("SHA-256").digest(
            KeyStore.getInstance(File(work, "$alias.p12"), "secret".toCharArray()).getCertificate(alias).encoded,
        ).joinToString("") { "%02X".format(it) }

        // The installed app is version 12, signed with "a".
        val apks: Map<String, File> by lazy {
            // Generates EC key pairs a and b in parallel with & and waits for both before any APK
            // is signed.
            sh("echo '<manifest package=\"x.y\"/>' >$work/AndroidManifest.xml; for k in a b; do keytool -genkeypair " +
                "-keystore $work/\$k.p12 -storepass secret -alias \$k -keyalg EC -dname CN=\$k & done; wait").waitFor()
            // Each line gives name, package, version code and key; e.g. new is new.apk with
            // version code 13, version name 1.13, signed with a.
            listOf("new $APP 13 a", "same $APP 12 a", "old $APP 11 a", "other com.example.other 13 b", "signerB $APP 13 b")
                .map { line ->
                    val (name, pkg, code, key) = line.split(" ")
                    val apk = File(work, "$name.apk")
                    // aapt packages the shared manifest under the renamed package and version,
                    // then jarsigner signs it; map starts every process before associate waits on
                    // each, then keys the map by file name without extension.
                    apk to sh("aapt package -M $work/AndroidManifest.xml --rename-manifest-package $pkg --version-code $code " +
                        "--version-name 1.$code -I /usr/share/android-framework-res/framework-res.apk -F $apk && " +
                        "jarsigner -keystore $work/$key.p12 -storepass secret $apk $key")
                }.associate { (apk, process) -> process.waitFor(); apk.nameWithoutExtension to apk }
        }
    }

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val pm = shadowOf(activity.packageManager)
    /**
     * Canonical update directory under the cache; every test path is built from it.
     */
    val dir = File(activity.cacheDir, "krh_app_updates").canonicalFile.apply { mkdirs() }

    init {
        for ((name, apk) in apks) {
            // The host's part: the parser's answer for that path.
            val copy = apk.copyTo(File(dir, "$name.apk"))
            val info = ApkArchiveParser.parse(copy)
            // The parsed signatures are copied onto the signingInfo shadow so the package manager
            // reports them.
            shadowOf(info.signingInfo).setSignatures(info.signatures)
            pm.setPackageArchiveInfo(copy.path, info)
            // The installed package takes version 12 and signer a's signing info from the same
            // fixture.
            if (name == "same") pm.getInternalMutablePackageInfo(APP).apply { longVersionCode = 12; signingInfo = info.signingInfo }
        }
        // Plain text, so parsing fails; it is also not registered with the package manager.
        File(dir, "bad.apk").writeText("not a zip")
    }

    // The success value or the error code.
    fun call(method: String, path: String? = null): Any? {
        // Starts as a dash, so a call that ends in notImplemented or gets no reply differs from a
        // null success.
        var answer: Any? = "-"
        activity.messenger.invoke("com.example.kasir_rental/app_update", MethodCall(method, mapOf("apkPath" to path)),
            object : MethodResult {
                override fun success(result: Any?) { answer = result }
                override fun error(code: String, message: String?, details: Any?) { answer = code }
                override fun notImplemented() {}
            })
        return answer
    }

    @After // Robolectric's reset leaves this grant set.
    fun revoke() = pm.setCanRequestPackageInstalls(false)

    @Test
    fun canRequestPackageInstalls() {
        val answers = listOf(true, false)
        // The answer must follow each grant in turn: true, then false.
        assertEquals(answers, answers.map { pm.setCanRequestPackageInstalls(it); call("canRequestPackageInstalls") })
    }

    @Test
    fun openUnknownAppSourcesSettings() {
        val answer = call("openUnknownAppSourcesSettings")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(null, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, "package:$APP"),
            listOf(answer, intent.action, intent.dataString))
        // With activity checking on, a start with no resolving activity fails, which the channel
        // reports as UNKNOWN_SOURCES_SETTINGS_UNAVAILABLE.
        shadowOf(activity.application).checkActivities(true)
        assertEquals("UNKNOWN_SOURCES_SETTINGS_UNAVAILABLE", call("openUnknownAppSourcesSettings"))
    }

    @Test
    fun inspectApk() {
        // other differs in package and signer and has version 13 against 12, so only
        // versionIsNewer is true; each certificate list holds one digest.
        assertEquals(
            mapOf("packageName" to "com.example.other", "versionName" to "1.13", "versionCode" to 13L,
                "installedVersionCode" to 12L, "signingCertificateSha256" to listOf(sha("b")),
                "installedSigningCertificateSha256" to listOf(sha("a")), "packageMatches" to false,
                "signingCertificateMatches" to false, "versionIsNewer" to true),
            call("inspectApk", "$dir/other.apk"))
    }

    @Test
    fun installApk() {
        pm.setCanRequestPackageInstalls(true)
        assertEquals(null, call("installApk", "$dir/new.apk"))
        val intent = shadowOf(activity).nextStartedActivity
        // The APK is exposed by a content URI under the package's update_file_provider authority,
        // path krh_app_updates/new.apk, with the APK MIME type and read permission granted.
        assertEquals(
            listOf(Intent.ACTION_VIEW, "content://$APP.update_file_provider/krh_app_updates/new.apk",
                "application/vnd.android.package-archive", true),
            listOf(intent.action, intent.dataString, intent.type, (intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) > 0))
    }

    @Test
    fun installApkCheckOrder() {
        // Without the grant even an unparsable file fails with the permission code, so permission
        // is checked before parsing.
        assertEquals("UNKNOWN_SOURCES_PERMISSION_REQUIRED", call("installApk", "$dir/bad.apk"))
        pm.setCanRequestPackageInstalls(true)
        // With the grant, checks run as parse, package, signer, version; same (12) and old (11)
        // both fail, so an equal version is not newer.
        assertEquals(
            listOf("APK_PARSE_FAILED", "APK_PACKAGE_MISMATCH", "APK_SIGNING_CERTIFICATE_MISMATCH")
                + List(2) { "APK_VERSION_NOT_NEWER" },
            listOf("bad", "other", "signerB", "same", "old").map { call("installApk", "$dir/$it.apk") })
    }

    @Test
    fun resolveApkPathRules() {
        // copyTo creates the directory sub.apk with a real APK inside, for the directory and
        // nested-path cases.
        apks.getValue("new").copyTo(File(dir, "sub.apk/new.apk"))
        val (blank, missing, outside) = listOf("APK_PATH_REQUIRED", "APK_FILE_NOT_FOUND", "APK_PATH_OUTSIDE_UPDATE_DIRECTORY")
        // The last one passes.
        assertEquals(
            listOf(blank, blank, "APK_PATH_INVALID", missing, missing, outside, outside, "UNKNOWN_SOURCES_PERMISSION_REQUIRED"),
            listOf(null, "  ", "$dir/new.txt", "$dir/none.apk", "$dir/sub.apk", "${apks["new"]}",
                "$dir/sub.apk/new.apk", " $dir/sub.apk/../new.apk ").map { call("installApk", it) })
    }

    @Test
    fun platformHelpers() {
        val looper = Looper.getMainLooper()
        // All three handler helpers must bind to the main looper.
        val handlers = listOf(asyncHandler(looper), createAsyncHandler(looper), createAsyncHandlerCompat(looper))
        val icon = Icon.createWithResource("p", 7)
        val uri = Uri.parse("content://x/y")
        val uriIcon = Icon.createWithContentUri(uri)
        val cutout = DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)
        val config = ViewConfiguration.get(activity)
        val view = BaselineTextView(activity)
        setFirstBaselineToTopHeight(view, 40)
        val builder = Notification.Action.Builder(null, "t", null).setSemanticAction(2)
        // The semantic action set to 2 must read as 0 after the reset.
        resetSemanticAction(builder)
        // Values pair by index; the cutout insets 1, 2, 3, 4 come back as left, top, right and
        // bottom.
        assertEquals(
            listOf(List(3) { looper }, activity.mainExecutor, 7, "p", Icon.TYPE_RESOURCE, Icon.TYPE_URI, uri,
                1, 2, 3, 4, config.scaledHoverSlop, 40, 0),
            listOf(handlers.map { it.looper }, mainExecutor(activity), iconResId(icon), iconResPackage(icon), iconType(icon),
                iconType(uriIcon), iconUri(uriIcon),
                safeInsetLeft(cutout), safeInsetTop(cutout), safeInsetRight(cutout), safeInsetBottom(cutout),
                scaledHoverSlop(config), view.firstBaselineToTopHeight, builder.build().semanticAction))
    }
}

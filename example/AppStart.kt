/*
 * Runs the app's MainActivity inside Robolectric through JUnit and drives it from a script, where
 * each line either invokes a method channel with JSON arguments or fires the next scheduled alarm.
 * main passes the script path to the session through the krh.start property, because JUnitCore
 * builds AppStartSession itself. Before the script runs, the session builds an update APK in the
 * cache and gives the installed package version 1 with the same signing info. Channel replies,
 * started activities, notifications and sound state are printed as the script runs.
 */
package com.hammel.kasir_rental_by_hammel

import io.flutter.plugin.common.MethodResult
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import apkparser.ApkArchiveParser
import calls.MethodCall
import java.io.File
import java.time.Duration
import keystore.AndroidKeyStoreStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import kotlin.system.exitProcess

/**
 * The start: runs MainActivity under Robolectric, its host here, and plays the Dart side and the OS
 * from a file of lines `<channel> <method> <JSON arguments>`, `fire` and `# comments`.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        // A missing argument becomes an empty path, which makes the session read the script from
        // standard input.
        System.setProperty("krh.start", args.firstOrNull().orEmpty())
        val result = JUnitCore().run(AppStartSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // The exit status is 0 only when the JUnit run had no failures, whose traces were printed
        // above.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartSession {
    /**
     * Every media source reports this length, so fire idles 3 100 ms to let a 3 000 ms sound play
     * to its end, then prints "after 3 s".
     */
    private val soundMillis = 3_000
    private lateinit var activity: MainActivity
    /**
     * Null until a fired alarm starts the playback service; report sets it back to null once the
     * service stops itself.
     */
    private var service: ServiceController<AlarmPlaybackService>? = null

    @Test
    fun run() {
        // The device's parts: keystore, exact-alarm grant, playable media; then the app's signing
        // certificate and a downloaded update.
        AndroidKeyStoreStandIn.install()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(soundMillis, 0) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        downloadUpdate()
        val script = System.getProperty("krh.start").orEmpty()
        // With no script file, lines are read from standard input until it ends.
        val lines = if (script.isBlank()) generateSequence(::readLine).toList() else File(script).readLines()
        for (raw in lines) {
            // $CACHE is replaced before the comment check, so a script can name cache files such
            // as $CACHE/krh_app_updates/update.apk.
            val line = raw.trim().replace("\$CACHE", activity.cacheDir.path)
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            if (line == "fire") fire() else call(line)
        }
    }

    /**
     * The app's signing key and a downloaded update: the installed app (version 1) gets the key's
     * certificate, and `$CACHE/krh_app_updates/update.apk` is version 2 of it, signed alike.
     */
    private fun downloadUpdate() {
        // The shell steps are joined with &&, so a failing step skips the rest, and their output
        // goes to the log file in this directory.
        val work = kotlin.io.path.createTempDirectory().toFile()
        val apk = File(File(activity.cacheDir, "krh_app_updates").apply { mkdirs() }, "update.apk")
        File(work, "AndroidManifest.xml").writeText("<manifest package=\"${activity.packageName}\"/>")
        ProcessBuilder("sh", "-c", "keytool -genkeypair -keystore $work/k.p12 -storepass secret -alias app -keyalg EC -dname CN=app && " +
            "aapt package -M $work/AndroidManifest.xml --version-code 2 --version-name 2.0 " +
            "-I /usr/share/android-framework-res/framework-res.apk -F $apk && " +
            "jarsigner -keystore $work/k.p12 -storepass secret $apk app").redirectErrorStream(true)
            .redirectOutput(File(work, "log")).start().waitFor()
        // The `!!` throws when the built APK cannot be parsed, which stops the session before any
        // script line runs.
        val signingInfo = register(apk)!!.signingInfo
        // The installed package is version 1 with the update's signing info, so the update at
        // version 2 is newer and signed alike.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).apply {
            longVersionCode = 1
            this.signingInfo = signingInfo
        }
    }

    /** The package installer's part: the APK is parsed and registered for its path. */
    private fun register(apk: File): PackageInfo? = runCatching { ApkArchiveParser.parse(apk) }.getOrNull()?.also {
        shadowOf(it.signingInfo).setSignatures(it.signatures)
        // The archive info is keyed by the canonical path, which is where the package manager
        // looks it up.
        shadowOf(activity.packageManager).setPackageArchiveInfo(apk.canonicalPath, it)
    }

    private fun call(line: String) {
        // The line is split into at most three parts, so JSON arguments may contain spaces. For
        // example, `updates install {"a": 1}` gives channel updates, method install and a
        // one-entry map.
        val parts = line.split(Regex("\\s+"), 3)
        // A bare name is prefixed with the app's channel namespace; a name containing '/' is used
        // whole.
        val channel = if ('/' in parts[0]) parts[0] else "com.example.kasir_rental/${parts[0]}"
        // JSON is turned into plain Maps and Lists for the codec; with no third part, the
        // arguments are null.
        val arguments = parts.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) }
        ((arguments as? Map<*, *>)?.get("apkPath") as? String)?.let { path -> File(path.trim()).takeIf { it.isFile }?.let(::register) }
        activity.messenger.invoke(channel, MethodCall(parts.getOrElse(1) { "" }, arguments), printer)
        // Idling the main looper runs posted work, so the reply and any started activity exist
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity ?: return
        println("  started ${started.action} ${started.data} ${started.type ?: ""}")
        // The user, in the settings screen, allows this app to install updates.
        if (started.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
    }

    private fun fire() {
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = alarms.getNextScheduledAlarm() ?: return println("no alarm is scheduled")
        // The clock is only moved forward; an alarm already due fires at once.
        val wait = alarm.triggerAtTime - System.currentTimeMillis()
        if (wait > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(wait))
        val operation = shadowOf(alarm.operation!!)
        println("alarm fires: ${operation.savedIntent.action} ${operation.savedIntent.getStringExtra("eventId")}")
        // Sending the PendingIntent delivers the broadcast, and idling lets the receiver run.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The OS starts the services the receiver asked for.
        while (true) {
            // Every started service intent is drained, and one controller is reused, so repeated
            // starts reach the same service instance.
            val intent = shadowOf(activity.application).nextStartedService ?: break
            service = (service ?: Robolectric.buildService(AlarmPlaybackService::class.java, intent).create())
                .withIntent(intent).startCommand(0, 1)
        }
        report()
        // With no service started there is no sound to wait for, so one report is enough.
        if (service == null) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(soundMillis + 100L))
        println("after ${soundMillis / 1000} s of sound:")
        report()
    }

    private fun report() {
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        val running = service?.get()
        println(if (notifications.isEmpty()) "  no notification" else "  notification shown on ${notifications.joinToString { it.channelId }}")
        println(if (running != null && !running.player.isIdle()) "  sound playing" else "  no sound")
        // A service that stopped itself is destroyed and forgotten, so the next fire builds a new
        // one.
        if (running != null && shadowOf(running).isStoppedBySelf) {
            println("  service stopped")
            service?.destroy()
            service = null
        }
    }

    private val printer = object : MethodResult {
        // Results are wrapped as JSON for printing; null prints as "null".
        override fun success(result: Any?) = println("  ${JSONObject.wrap(result) ?: "null"}")
        override fun error(code: String, message: String?, details: Any?) = println("  error $code: $message")
        override fun notImplemented() = println("  not implemented")
    }

    /**
     * Converts recursively, and JSONObject.NULL becomes null. For example, {"a":[1,null]} becomes
     * a map from a to the list [1, null].
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

package com.hammel.kasir_rental_by_hammel

import a7.MethodResult
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import apkparser.ApkArchiveParser
import calls.MethodCall
import java.io.File
import java.security.KeyPairGenerator
import java.security.KeyStore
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
import kotlin.system.exitProcess

/**
 * The start: runs MainActivity under Robolectric, its host here, and plays the Dart side and the OS
 * from a file of lines `<channel> <method> <JSON arguments>`, `fire` and `# comments`.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("krh.start", args.firstOrNull().orEmpty())
        val result = JUnitCore().run(AppStartSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartSession {
    private val soundMillis = 3_000
    private lateinit var activity: MainActivity
    private var service: ServiceController<AlarmPlaybackService>? = null

    @Test
    fun run() {
        // The device's parts: keystore, exact-alarm grant, playable media, the app's signing certificate.
        AndroidKeyStoreStandIn.install()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(soundMillis, 0) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(appCertificate()))) }

        val script = System.getProperty("krh.start").orEmpty()
        val lines = if (script.isBlank()) generateSequence(::readLine).toList() else File(script).readLines()
        for (raw in lines) {
            val line = raw.trim().replace("\$CACHE", activity.cacheDir.path)
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            if (line == "fire") fire() else call(line)
        }
    }

    private fun appCertificate(): ByteArray {
        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        generator.initialize(KeyGenParameterSpec.Builder("krh_app_signing", 12).setKeySize(2048).build())
        generator.generateKeyPair()
        return KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificate("krh_app_signing").encoded
    }

    private fun call(line: String) {
        val parts = line.split(Regex("\\s+"), 3)
        val channel = if ('/' in parts[0]) parts[0] else "com.example.kasir_rental/${parts[0]}"
        val arguments = parts.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) }
        // The package installer's part: an APK named in the call is parsed and registered for its path.
        ((arguments as? Map<*, *>)?.get("apkPath") as? String)?.let { path ->
            val apk = File(path.trim())
            if (apk.isFile) runCatching { ApkArchiveParser.parse(apk) }.onSuccess { shadowOf(activity.packageManager).setPackageArchiveInfo(apk.absolutePath, it) }
        }
        activity.messenger.invoke(channel, MethodCall(parts.getOrElse(1) { "" }, arguments), printer)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fire() {
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = alarms.getNextScheduledAlarm() ?: return println("no alarm is scheduled")
        val wait = alarm.triggerAtTime - System.currentTimeMillis()
        if (wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        val operation = shadowOf(alarm.operation!!)
        println("alarm fires: ${operation.savedIntent.action} ${operation.savedIntent.getStringExtra("eventId")}")
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The OS starts the services the receiver asked for.
        while (true) {
            val intent = shadowOf(activity.application).nextStartedService ?: break
            service = (service ?: Robolectric.buildService(AlarmPlaybackService::class.java, intent).create())
                .withIntent(intent).startCommand(0, 1)
        }
        report()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(soundMillis + 100L))
        println("after ${soundMillis / 1000} s of sound:")
        report()
    }

    private fun report() {
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        val running = service?.get()
        println(if (notifications.isEmpty()) "  no notification" else "  notification shown on ${notifications.joinToString { it.channelId }}")
        println(if (running != null && !running.player.isIdle()) "  sound playing" else "  no sound")
        if (running != null && shadowOf(running).isStoppedBySelf) {
            println("  service stopped")
            service?.destroy()
            service = null
        }
    }

    private val printer = object : MethodResult {
        override fun success(result: Any?) = println("  ${JSONObject.wrap(result) ?: "null"}")
        override fun error(code: String, message: String?, details: Any?) = println("  error $code: $message")
        override fun notImplemented() = println("  not implemented")
    }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

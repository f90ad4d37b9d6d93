/*
 * Builds the alarm scheduler over a fresh store, the custom sound store and a preview player in
 * onCreate, then registers two method channels on the messenger. Alarm engine calls go to a
 * ForwardingCallback holding those objects. App update calls go to handleMethodCall. The device
 * security plugin is attached in onCreate and detached in onDestroy with the same binding, so the
 * binding must be set before the first use.
 */
package com.hammel.kasir_rental_by_hammel

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodCallHandler
import android.app.Activity
import android.os.Bundle
import app.alarm.AlarmException
import app.alarm.AlarmScheduler
import app.alarm.CustomSoundStore
import app.alarm.ForwardingCallback
import app.devicesecurity.DeviceSecurityPlugin
import app.store.AlarmStore
import app.update.handleMethodCall
import app.worker.AlarmAudioPlayer
import io.flutter.embedding.engine.plugins.FlutterPluginBinding

/** The app's start: sets up the platform channels the Dart side calls. */
class MainActivity : Activity() {
    val messenger = BinaryMessenger()
    private val deviceSecurityPlugin = DeviceSecurityPlugin()
    private lateinit var pluginBinding: FlutterPluginBinding
    lateinit var scheduler: AlarmScheduler
    lateinit var previewPlayer: AlarmAudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customSoundStore = CustomSoundStore(this)
        scheduler = AlarmScheduler(this, AlarmStore(this))
        // Kind 1 makes this player hold at most one preview MediaPlayer instead of a map of alarm
        // sessions.
        previewPlayer = AlarmAudioPlayer(this, customSoundStore, null, 1)
        pluginBinding = FlutterPluginBinding(applicationContext, messenger)
        deviceSecurityPlugin.onAttachedToEngine(pluginBinding)
        MethodChannel(messenger, "com.example.kasir_rental/alarm_engine")
            .setMethodCallHandler(ForwardingCallback(this, scheduler, previewPlayer, customSoundStore, 0))
        MethodChannel(messenger, "com.example.kasir_rental/app_update").setMethodCallHandler(
            MethodCallHandler { call, result ->
                try {
                    handleMethodCall(call, result)
                } catch (error: AlarmException) {
                    // The exception's detail becomes the error code and its message the error
                    // message. Other exceptions are not caught here.
                    result.error(error.detail, error.message, null)
                }
            },
        )
    }

    override fun onDestroy() {
        deviceSecurityPlugin.onDetachedFromEngine(pluginBinding)
        super.onDestroy()
    }
}

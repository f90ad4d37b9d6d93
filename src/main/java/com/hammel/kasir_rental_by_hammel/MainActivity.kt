package com.hammel.kasir_rental_by_hammel

import a7.BinaryMessenger
import a7.d_2
import a7.p_2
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
import w6.a_2

/** The app's start: sets up the platform channels the Dart side calls. */
class MainActivity : Activity() {
    val messenger = BinaryMessenger()
    private val deviceSecurityPlugin = DeviceSecurityPlugin()
    private lateinit var pluginBinding: a_2
    lateinit var scheduler: AlarmScheduler
    lateinit var previewPlayer: AlarmAudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customSoundStore = CustomSoundStore(this)
        scheduler = AlarmScheduler(this, AlarmStore(this))
        previewPlayer = AlarmAudioPlayer(this, customSoundStore, null, 1)
        pluginBinding = a_2(applicationContext, messenger)
        deviceSecurityPlugin.onAttachedToEngine(pluginBinding)
        d_2(messenger, "com.example.kasir_rental/alarm_engine")
            .z(ForwardingCallback(this, scheduler, previewPlayer, customSoundStore, 0))
        d_2(messenger, "com.example.kasir_rental/app_update").z(
            p_2 { call, result ->
                try {
                    handleMethodCall(call, result)
                } catch (error: AlarmException) {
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

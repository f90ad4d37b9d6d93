/*
 * Robolectric tests drive the alarm engine through the activity's method channel. They then check
 * the scheduled AlarmManager alarms, the AlarmStore records, playback in AlarmPlaybackService and
 * the preview player. start() allows exact alarms, builds the activity and registers one-second
 * media for the default alarm ringtone, so players for it can prepare and complete. call() turns
 * every kind of channel reply into one value. fire() schedules an event, sends its alarm intent,
 * runs the main looper and starts the service the receiver asked for.
 */
package app.alarm

import io.flutter.plugin.common.MethodResult
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Looper
import app.store.AlarmStore
import calls.MethodCall
import com.hammel.kasir_rental_by_hammel.AlarmPlaybackService
import com.hammel.kasir_rental_by_hammel.AlarmReceiver
import com.hammel.kasir_rental_by_hammel.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmEngineTest {
    private lateinit var activity: MainActivity
    /**
     * Built anew on every access, so each assertion reads the records as stored at that moment.
     */
    private val store get() = AlarmStore(activity)
    /**
     * Read anew on each access from the shadow AlarmManager, so it includes alarms scheduled since
     * the last read.
     */
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Before
    fun start() {
        // Set before the activity is built, so the engine sees exact alarms as allowed from the
        // start.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without this media info the shadow player cannot prepare the default alarm URI; it gives
        // a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), MediaInfo(1000, 0))
    }

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        // The tests rely on the reply arriving before invoke returns; an error becomes "code:
        // message" and an unimplemented method the text notImplemented.
        var answer: Any? = null
        activity.messenger.invoke("com.example.kasir_rental/alarm_engine", MethodCall(method, args), object : MethodResult {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String?, message: String?, details: Any?) { answer = "$code: $message" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    /**
     * The alarm time lies far in the future, so no alarm comes due on its own during a test;
     * override and payload go in as null unless given.
     */
    private fun schedule(id: String, override: String? = null, payload: String? = null) = call("scheduleAlarm", mapOf(
        "eventId" to id, "eventType" to "T", "sourceFeature" to "f", "sourceEntityId" to "r", "recoveryPolicy" to "p",
        "scheduledAtMillis" to 4_000_000_000_000L, "deliveryMode" to "ONE_SHOT", "soundProfileId" to "x",
        "payloadJson" to payload, "overrideMode" to override))

    /** Schedules the event and fires it through AlarmReceiver. */
    private fun fire(id: String, override: String? = null): AlarmPlaybackService {
        schedule(id, override)
        // The last alarm whose intent carries this eventId is sent, so each fired event gets its
        // own alarm even when several are scheduled.
        alarms.map { it.operation!! }.last { shadowOf(it).savedIntent.getStringExtra("eventId") == id }.send()
        // Idling the main looper lets the receiver run and ask for the playback service.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity.application).nextStartedService
        // The service is built from the intent the receiver started and given one start command.
        return Robolectric.buildService(AlarmPlaybackService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Looks up the event's session in the service player's playback map; null once the session has
     * ended.
     */
    private fun AlarmPlaybackService.session(id: String) = (player.playback as Map<*, *>)[id] as PlaybackSession?
    private fun notificationCount() = shadowOf(activity.getSystemService(NotificationManager::class.java)).size()

    @Test
    fun canScheduleExactAlarms() {
        assertEquals(true, call("canScheduleExactAlarms"))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertEquals(false, call("canScheduleExactAlarms"))
    }

    @Test
    fun scheduleAlarm() {
        // The payload's auto-stop time makes a second alarm besides the one for the event.
        val answer = schedule("e1", "LOOP", payload = """{"nativeAutoStopAtMillis":4000000060000}""") as Map<*, *>
        assertEquals(mapOf("success" to true, "code" to "SCHEDULED", "message" to "Alarm native terjadwal.",
            "nativeAlarmId" to 190629087, "scheduledAtMillis" to 4_000_000_000_000L), answer)
        // Sorting by trigger time puts the event alarm first and the auto-stop alarm, 60000 ms
        // later, second.
        val (fire, stop) = alarms.sortedBy { it.triggerAtTime }
        assertEquals(AlarmManager.RTC_WAKEUP, fire.type)
        val extras = shadowOf(fire.operation).savedIntent.extras!!
        assertEquals("e1 LOOP", extras.getString("eventId") + " " + extras.getString("overrideMode"))
        assertEquals("com.example.kasir_rental.alarm.AUTO_STOP", shadowOf(stop.operation).savedIntent.action)
        assertEquals(4_000_000_060_000L, stop.triggerAtTime)
        assertEquals("T", store.get("e1")!!.eventType)

        // The auto-stop time "1000" comes before the alarm time; the record is stored cancelled.
        schedule("e2", null, """{"nativeAutoStopAtMillis":"1000"}""")
        assertTrue(store.get("e2")!!.cancelled)
        // A blank eventId is answered with an error reply.
        assertEquals("ALARM_NATIVE_ERROR: eventId wajib diisi.", schedule(" "))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // With exact alarms denied, the call answers EXACT_ALARM_DENIED and stores no record.
        assertEquals("EXACT_ALARM_DENIED", (schedule("e3") as Map<*, *>)["code"])
        assertNull(store.get("e3"))
    }

    @Test
    fun scheduleDiagnosticAlarmClampsAndUsesSiren() {
        // A delay of 1000 is raised to 5000, which shows as the suffix of the generated event id,
        // the last value in the reply.
        val answer = call("scheduleDiagnosticAlarm", mapOf("delayMillis" to 1000, "stageId" to "x", "eventKey" to "k")) as Map<*, *>
        val eventId = answer.values.last() as String
        assertTrue(eventId.endsWith("-5000"))
        assertEquals("alarm_default_1_siren", store.get(eventId)!!.soundProfileId)
    }

    @Test
    fun firedOneShotPlaysOnceThenEnds() {
        val service = fire("e1")
        assertEquals("krh_alarm_engine_runtime_v1", shadowOf(service).lastForegroundNotification.channelId)
        assertTrue(service.session("e1")!!.player.isPlaying)
        assertTrue(store.get("e1")!!.firedAtMillis!! > 0)
        // Two seconds covers the one-second media, so a one-shot plays once; the session, record,
        // service and notification all end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(service.session("e1"))
        assertTrue(store.get("e1")!!.completed)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(0, notificationCount())
    }

    @Test
    fun playerErrorIsRecordedAndEndsAlarm() {
        val service = fire("e1", "LOOP")
        val player = service.session("e1")!!.player
        assertTrue(player.isLooping)
        // The error's what and extra numbers are written into the record's last native error, and
        // the player is released.
        shadowOf(player).invokeErrorListener(1, -4)
        assertEquals("MediaPlayer alarm gagal. what=1 extra=-4", store.get("e1")!!.lastNativeError)
        assertEquals(State.END, shadowOf(player).state)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun autoStopAndStopAlarmEndSound() {
        val service = fire("e1", "LOOP")
        val player = service.session("e1")!!.player
        // An AUTO_STOP broadcast for the event cancels it and releases its player without leaving
        // a notification.
        AlarmReceiver().onReceive(activity, Intent("com.example.kasir_rental.alarm.AUTO_STOP").putExtra("eventId", "e1"))
        assertTrue(store.get("e1")!!.cancelled)
        assertEquals(State.END, shadowOf(player).state)
        assertEquals(0, notificationCount())

        // A second event is stopped through the channel instead, which also ends its session.
        val second = fire("e2", "LOOP")
        assertEquals(true, call("stopAlarm", mapOf("eventId" to "e2")))
        assertTrue(store.get("e2")!!.cancelled)
        assertNull(second.session("e2"))
    }

    @Test
    fun newerPreviewReplacesOlderAndStopPreviewEndsIt() {
        call("previewSound", mapOf("soundProfileId" to "x"))
        val first = activity.previewPlayer.playback as MediaPlayer
        // Starting another preview releases the first player; a custom-music preview plays once
        // rather than looping.
        call("previewSound", mapOf("soundProfileId" to "alarm_custom_music"))
        val second = activity.previewPlayer.playback as MediaPlayer
        assertEquals(State.END, shadowOf(first).state)
        assertTrue(second.isPlaying && !second.isLooping)
        call("stopPreview")
        assertNull(activity.previewPlayer.playback)
    }

    @Test
    fun importedSoundIsServed() {
        // The upper-case extension MP3 is accepted, and the sound is then served from a path
        // ending in custom_alarm.mp3.
        val source = File(activity.cacheDir, "tone.MP3").apply { writeText("x") }
        assertEquals(true, call("importCustomSound", mapOf("path" to source.path)))
        val uri = CustomSoundStore(activity).customSoundUri!!
        assertTrue(uri.path!!.endsWith("/custom_alarm.mp3"))
        assertEquals(uri, activity.previewPlayer.soundUri("alarm_custom_music"))
        // A .txt path is refused as an unsupported audio format.
        assertEquals("ALARM_NATIVE_ERROR: Format audio tidak didukung: a.txt", call("importCustomSound", mapOf("path" to "/a.txt")))
    }

    @Test
    fun recordAndSchedulerRules() {
        // Builds a record that differs only in its payload and reads the auto-stop time from it.
        fun stopAt(payload: String?) = AlarmNativeRecord("e", 1, "", "", "", 0, "", "", "", payload, false, false, null, null).autoStopAtMillis
        // A number is truncated (5.9 gives 5); a string parses only when whole ("7" gives 7, "7.5"
        // null); broken JSON or no payload gives null.
        assertEquals(listOf(5L, 5L, 7L, null, null, null),
            listOf("""{"nativeAutoStopAtMillis":5}""", """{"nativeAutoStopAtMillis":5.9}""", """{"nativeAutoStopAtMillis":"7"}""",
                """{"nativeAutoStopAtMillis":"7.5"}""", "{", null).map(::stopAt))
        // Pins the request code for "a" to a fixed value.
        assertEquals(1251442962, AlarmScheduler.alarmRequestCode("a"))
        // requireString trims its value, and a blank or missing value fails with the key followed
        // by the message.
        assertEquals("v", AlarmScheduler.requireString("k", mapOf("k" to " v ")))
        for (bad in listOf(" ", null)) {
            assertEquals("k wajib diisi.", runCatching { AlarmScheduler.requireString("k", mapOf("k" to bad)) }.exceptionOrNull()!!.message)
        }
    }

    @Test
    fun completionCountsDownAndReleasesStalePlayers() {
        val service = fire("e1")
        // With three plays remaining, a completion counts down to two and plays again.
        val session = service.session("e1")!!.apply { remainingPlayCount = 3 }
        shadowOf(session.player).invokeCompletionListener()
        assertEquals(2, session.remainingPlayCount)
        assertTrue(session.player.isPlaying)
        // A null count does not end the session either, as the final check shows.
        session.remainingPlayCount = null
        shadowOf(session.player).invokeCompletionListener()
        val stale = MediaPlayer()
        // A completion from a player that is not the session's is released and leaves the session
        // in place.
        PlayerCompletionListener(service.player, store.get("e1")!!, ReleaseAction(service, 0)).onCompletion(stale)
        assertEquals(State.END, shadowOf(stale).state)
        assertEquals(session, service.session("e1"))
    }

    @Test
    fun cleanupListenersKeepNewerPreview() {
        val preview = activity.previewPlayer
        // The cleanup listeners release whichever player they are given, but clear
        // preview.playback only when it holds that same player.
        val (older, newer) = listOf(MediaPlayer(), MediaPlayer())
        preview.playback = newer
        PlayerCleanupCompletionListener(preview).onCompletion(older)
        // onError returns true, so the error counts as handled.
        assertTrue(PlayerCleanupErrorListener(preview).onError(older, 1, 0))
        assertEquals(State.END, shadowOf(older).state)
        assertEquals(newer, preview.playback)
        PlayerCleanupCompletionListener(preview).onCompletion(newer)
        assertNull(preview.playback)
    }
}

/*
 * Bundles many small callbacks into one Function1 and picks the callback by kind, using the two
 * captured values plus the call argument. Kinds 0 and 1 start HiddenActivity with a sign-in
 * pending intent. Kind 2 cancels a job and forwards an event, kind 3 sends a background task to
 * Flutter, and kind 4 removes a posted runnable. The remaining kinds insert or update rows through
 * a Connection. Each branch casts the values it uses to the types it expects, so a kind paired
 * with the wrong captures fails with ClassCastException.
 */
package work.bridge

import android.app.PendingIntent
import android.content.Intent
import android.os.CancellationSignal
import android.os.Handler
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import auth.SignInLaunch
import app.alarm.ReleaseAction
import cancellation.CancellationChecks
import changes.ChangeCounter
import collect.MapUtils
import controllers.SignInIntentController
import dev.fluttercommunity.workmanager.BackgroundWorker
import app.worker.DispatchRunnable
import events.StateEvent
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import jobs.TaskJob
import looper.HandlerDispatcher
import messaging.BasicMessageChannel
import replies.ReplyForwarder
import serial.DataSerializer
import signin.ResultReceivers
import sqlite.Connection
import storage.DependencyEntry
import storage.DependencyStore
import storage.PreferenceEntry
import storage.PreferenceStore
import storage.ProgressEntry
import storage.ProgressStore
import storage.SystemIdEntry
import storage.SystemIdStore
import storage.WorkNameEntry
import storage.WorkNameStore
import storage.WorkSpecEntry
import storage.WorkSpecStore
import storage.WorkTagEntry
import storage.WorkTagStore
import support.FlutterTaskApi
import support.StateConverters
import util.EventSink
import work.Data
import work.FailureResult
import work.WorkState

// kind selects which action runs; first and second are its captured values
public class ResultAction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {

    /**
     * Every branch returns Unit except kind 10. The else branch takes every kind above 12 and any
     * negative kind.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val signal = first as CancellationSignal
                val controller = second as BeginSignInController
                val context = controller.context
                val launch = p1 as SignInLaunch
                // This is checked before launching, so a canceled request never starts the
                // activity.
                if (!CancellationChecks.isCanceled(signal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    // ResultReceivers.attach must run before startActivity, because the activity
                    // gets the intent as it stands at launch.
                    ResultReceivers.attach(controller.launcher, intent, "BEGIN_SIGN_IN")
                    intent.putExtra(
                        "EXTRA_FLOW_PENDING_INTENT",
                        launch.pendingIntent
                    )
                    // If the launch throws, the failure is reported only when the request is still
                    // not canceled, by running a FailureRunnable on the controller's executor.
                    try {
                        context.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        if (!CancellationChecks.isCanceled(signal)) {
                            controller.executor().execute(FailureRunnable(controller, 8))
                        }
                    }
                }
                return Unit
            }

            1 -> {
                val signal = first as CancellationSignal
                val controller = second as SignInIntentController
                val context = controller.context
                val pendingIntent = p1 as PendingIntent
                // Same flow as kind 0, except that p1 is the PendingIntent itself and the key
                // passed to attach is SIGN_IN_INTENT.
                if (!CancellationChecks.isCanceled(signal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    ResultReceivers.attach(controller.launcher, intent, "SIGN_IN_INTENT")
                    intent.putExtra(
                        "EXTRA_FLOW_PENDING_INTENT",
                        pendingIntent
                    )
                    try {
                        context.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        if (!CancellationChecks.isCanceled(signal)) {
                            controller.executor().execute(
                                FailureRunnable(
                                    controller,
                                    11
                                )
                            )
                        }
                    }
                }
                return Unit
            }

            2 -> {
                val job = first as TaskJob
                val sink = second as EventSink
                val event = p1 as StateEvent
                // The job is canceled before the event goes to the sink. p1 is the event that gets
                // sent.
                job.cancel(null)
                sink.send(event)
                return Unit
            }

            3 -> {
                val timeout = first as BasicMessageChannel
                val backgroundWorker = second as BackgroundWorker
                val workerParameters = backgroundWorker.workerParams
                // compareAndSet lets only one caller clear the scheduled flag and remove the
                // pending timeout runnable. If the flag is already false, nothing is removed.
                if ((timeout.scheduled as AtomicBoolean).compareAndSet(true, false)) {
                    (timeout.handler as Handler).removeCallbacks(timeout.runnable as FailureRunnable)
                }
                val unmodifiableMap =
                    Collections.unmodifiableMap(workerParameters.inputData.values)
                val mutableMap =
                    unmodifiableMap.toMutableMap()
                // The first copy casts each key to String?, so a non-String key throws
                // ClassCastException here. LinkedHashMap keeps the input's iteration order.
                val stringKeyedInput: MutableMap<Any?, Any?> =
                    LinkedHashMap<Any?, Any?>(
                        MapUtils.capacity(mutableMap.size)
                    )
                val iterator = mutableMap.entries.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    stringKeyedInput.put(next.key as String?, next.value)
                }
                // The second copy holds the same entries in the same order, and this copy is what
                // gets sent to Flutter.
                val inputCopy: MutableMap<Any?, Any?> =
                    LinkedHashMap<Any?, Any?>(
                        MapUtils.capacity(stringKeyedInput.size)
                    )
                val iterator2: Iterator<MutableMap.MutableEntry<Any?, Any?>> =
                    stringKeyedInput.entries.iterator()
                while (iterator2.hasNext()) {
                    val next2 = iterator2.next()
                    inputCopy.put(next2.key, next2.value)
                }
                val dartTask = workerParameters.inputData.getString("dev.fluttercommunity.workmanager.DART_TASK")
                // With no DART_TASK entry, the worker finishes with a FailureResult and nothing is
                // sent over the channel.
                if (dartTask == null) {
                    BackgroundWorker.finish(backgroundWorker, FailureResult(), 0, 4)
                } else {
                    val flutterApi =
                        backgroundWorker.flutterApi
                    if (flutterApi == null) {
                        // The intrinsic throws UninitializedPropertyAccessException, so the
                        // NullPointerException below is never reached.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("flutterApi")
                        throw NullPointerException()
                    }
                    val releaseAction =
                        ReleaseAction(
                            backgroundWorker,
                            6
                        )
                    flutterApi.channelSuffix.let { suffix ->
                        val channelName =
                            "dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.executeTask" + (if (suffix.length > 0) ".$suffix" else "")
                        BasicMessageChannel(
                            flutterApi.messenger,
                            channelName,
                            FlutterTaskApi.codec.value,
                            null,
                            0
                        ).send(
                            listOf(dartTask, inputCopy),
                            ReplyForwarder(
                                channelName,
                                23,
                                releaseAction
                            )
                        )
                    }
                }
                return Unit
            }

            4 -> {
                val dispatcher = first as HandlerDispatcher
                val runnable = second as DispatchRunnable
                // Handler.removeCallbacks drops any pending post of this runnable, so a posted but
                // not yet run instance does not run. p1 is ignored.
                dispatcher.handler.removeCallbacks(runnable)
                return Unit
            }

            5 -> {
                (first as DependencyStore).inserter.insert(p1 as Connection, second as DependencyEntry)
                return Unit
            }

            6 -> {
                (first as PreferenceStore).inserter.insert(p1 as Connection, second as PreferenceEntry)
                return Unit
            }

            7 -> {
                (first as SystemIdStore).inserter.insert(
                    p1 as Connection,
                    second as SystemIdEntry
                )
                return Unit
            }

            8 -> {
                (first as WorkNameStore).inserter.insert(
                    p1 as Connection,
                    second as WorkNameEntry
                )
                return Unit
            }

            9 -> {
                (first as ProgressStore).inserter.insert(
                    p1 as Connection,
                    second as ProgressEntry
                )
                return Unit
            }

            10 -> {
                val state = first as WorkState
                val workSpecId = second as String
                // The state column is bound as the int that StateConverters gives for the
                // WorkState.
                val statement = (p1 as Connection).prepare("UPDATE workspec SET state=? WHERE id=?")
                // The statement is closed in finally, so it is released both after step and when a
                // bind or step throws.
                try {
                    statement.bindInt(1, StateConverters.stateToInt(state))
                    statement.bindText(2, workSpecId)
                    statement.step()
                    // Returns the change count from ChangeCounter.totalChanges for the connection,
                    // boxed as an Integer.
                    return Integer.valueOf(
                        ChangeCounter.totalChanges(
                            p1
                        )
                    )
                } finally {
                    statement.close()
                }
            }

            11 -> {
                val output = first as Data
                val workSpecId = second as String
                val statement = (p1 as Connection).prepare("UPDATE workspec SET output=? WHERE id=?")
                try {
                    // The output column gets the bytes from DataSerializer. Unlike kind 10, this
                    // branch returns Unit rather than a count.
                    statement.bindBlob(1, DataSerializer.toBytes(output))
                    statement.bindText(2, workSpecId)
                    statement.step()
                    return Unit
                } finally {
                    statement.close()
                }
            }

            // Inserts a work spec entry through the WorkSpecStore inserter on the given
            // connection.
            12 -> {
                (first as WorkSpecStore).inserter.insert(
                    p1 as Connection,
                    second as WorkSpecEntry
                )
                return Unit
            }

            else -> {
                (first as WorkTagStore).inserter.insert(
                    p1 as Connection,
                    second as WorkTagEntry
                )
                return Unit
            }
        }
    }
}

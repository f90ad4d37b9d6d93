/*
 * Checks the workmanager plugin's background worker and a set of work-runtime actions and
 * runnables under Robolectric, most of them chosen by a number passed to ResultAction or
 * DispatchRunnable. Worker tests route Dart calls through a BinaryMessenger whose dartSide
 * function records the channel and message and returns the reply. Store tests write rows through a
 * Connection over a WorkDatabase and read them back with raw SQL. The remaining tests drive
 * executors, queues and dispatchers directly, using a main-looper handler and lists that record
 * what ran.
 */
package work

import io.flutter.plugin.common.BinaryMessenger
import android.os.*
import app.worker.DispatchRunnable
import caching.CacheHolder
import changes.ChangeCounter
import constraints.ConstraintsTracker
import coroutines.*
import dev.fluttercommunity.workmanager.BackgroundWorker
import dev.fluttercommunity.workmanager.BackgroundWorker.*
import dispatching.RunnableQueue
import events.StateEvent
import foreground.ForegroundDispatcher
import foreground.ForegroundDispatcher.*
import java.util.function.BiFunction
import jobs.TaskJob
import messaging.BasicMessageChannel
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import scheduling.DelayedWorkTracker
import sequential.SequentialExecutor
import serial.*
import spec.WorkSpec
import sqlite.Connection
import storage.*
import util.EventSink
import work.bridge.ResultAction
import workapi.Constraints
import workids.WorkSpecIds
import looper.HandlerDispatcher as LoopHandler
import maindispatch.HandlerDispatcher as MainHandler

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val task = "dev.fluttercommunity.workmanager.DART_TASK"
    private val channel = "dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.executeTask"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * JUnit makes a new instance per test, so each test gets a fresh database, which close shuts
     * after the test.
     */
    private val db = WorkDatabase(RuntimeEnvironment.getApplication()).writableDatabase
    private val conn = Connection(db)
    private val messenger = BinaryMessenger()

    @After
    fun close() = db.close()

    /**
     * An empty suffix keeps the base channel name, as in workerFails, while "s" gives
     * "$channel.s".
     */
    private fun worker(input: Map<String, Any>, suffix: String = "") = BackgroundWorker(Parameters(Data(input)), FlutterApi(messenger, suffix))

    /**
     * Returns the first column of the first row as a string.
     */
    private fun q(sql: String) = db.compileStatement(sql).use { it.simpleQueryForString() }
    /**
     * The argument is everything after SELECT; the first row's first column is returned as bytes.
     */
    private fun blob(sql: String) = db.rawQuery("SELECT $sql", null).use { it.moveToFirst(); it.getBlob(0) }

    @Test
    fun dartTaskIsSent() {
        val sent = ArrayList<Any?>()
        messenger.dartSide = BiFunction { ch, msg -> sent.addAll(listOf(ch, msg)); listOf(true) }
        val input = mapOf(task to "sync", "n" to 1)
        val worker = worker(input, "s")
        // The timeout runnable is posted and marked scheduled, so the action has to cancel it once
        // the task is sent.
        val timeout = BasicMessageChannel(handler, worker)
        val runnable = timeout.runnable!!
        timeout.scheduled!!.set(true)
        handler.postDelayed(runnable, 1000)
        ResultAction(3, timeout, worker).invoke(null)
        assertFalse(handler.hasCallbacks(runnable))
        // The message pairs the task name with the whole input map, including the task key itself.
        assertEquals(listOf("$channel.s", listOf("sync", input)), sent)
        assertTrue(worker.result is SuccessResult)
        // Without scheduled set to true again, the same action leaves the reposted runnable in
        // place.
        handler.postDelayed(runnable, 1000)
        ResultAction(3, timeout, worker).invoke(null)
        assertTrue(handler.hasCallbacks(runnable))
    }

    @Test
    fun workerFails() {
        val sent = ArrayList<String>()
        messenger.dartSide = BiFunction { ch, _ -> sent.add(ch); listOf(false) }
        // A false reply makes the worker fail. Input without the task key also fails but sends
        // nothing, so only one channel is recorded.
        for (input in listOf(mapOf(task to "t"), mapOf("n" to 1))) {
            val worker = worker(input)
            ResultAction(3, BasicMessageChannel(handler, worker), worker).invoke(null)
            assertTrue(worker.result is FailureResult)
        }
        assertEquals(listOf(channel), sent)
    }

    @Test
    fun storesInsert() {
        val progress = Data(mapOf("p" to 50))
        ResultAction(5, DependencyStore(), DependencyEntry("a", "b")).invoke(conn)
        ResultAction(6, PreferenceStore(), PreferenceEntry("k", 7)).invoke(conn)
        ResultAction(7, SystemIdStore(), SystemIdEntry("a", 1, 2)).invoke(conn)
        ResultAction(8, WorkNameStore(), WorkNameEntry("n", "a")).invoke(conn)
        ResultAction(9, ProgressStore(), ProgressEntry("a", progress)).invoke(conn)
        ResultAction(12, WorkSpecStore(), WorkSpecEntry("a", WorkState.SUCCEEDED, "W", progress)).invoke(conn)
        ResultAction(13, WorkTagStore(), WorkTagEntry("t", "a")).invoke(conn)
        val rows = "dependency preference systemidinfo workname worktag".split(" ").map { t ->
            db.rawQuery("SELECT * FROM $t", null).use { c -> c.moveToFirst(); (0 until c.columnCount).joinToString("") { c.getString(it) } }
        }
        // Each row's columns are joined, so SystemIdEntry("a", 1, 2) reads back as "a12".
        assertEquals(listOf("ab", "k7", "a12", "na", "ta"), rows)
        // The state is stored as a number: SUCCEEDED reads back as 2 here, and RUNNING as 1 in
        // stateAndOutput.
        assertEquals("a2W", q("SELECT id || state || worker_class_name FROM workspec"))
        // Progress is stored as the DataSerializer bytes of its Data.
        assertArrayEquals(DataSerializer.toBytes(progress), blob("progress FROM workprogress"))
    }

    @Test
    fun stateAndOutput() {
        ResultAction(12, WorkSpecStore(), WorkSpecEntry("a", WorkState.ENQUEUED, "W", Data(mapOf()))).invoke(conn)
        // totalChanges is read before invoke runs, so the expected result is that count plus the
        // one row the update changes.
        assertEquals(ChangeCounter.totalChanges(conn) + 1, ResultAction(10, WorkState.RUNNING, "a").invoke(conn))
        assertEquals("1", q("SELECT state FROM workspec"))
        val output = Data(mapOf("r" to "done"))
        ResultAction(11, output, "a").invoke(conn)
        // The output Data lands in workspec.output as its serialized bytes.
        assertArrayEquals(DataSerializer.toBytes(output), blob("output FROM workspec"))
    }

    @Test
    fun cancelThenSend() {
        val job = TaskJob()
        val seen = ArrayList<Boolean>()
        // The sink sees the job already cancelled, so the cancel happens before the event is sent.
        ResultAction(2, job, EventSink { seen.add(job.isCancelled) }).invoke(StateEvent(true))
        assertEquals(listOf(true), seen)
        val runnable = DispatchRunnable(0)
        handler.postDelayed(runnable, 1000)
        // Action 4 removes the runnable's pending post from the wrapped handler.
        ResultAction(4, LoopHandler(handler), runnable).invoke(null)
        assertFalse(handler.hasCallbacks(runnable))
    }

    @Test
    fun dueWork() {
        val spec = WorkSpec("a", Constraints.NONE, 0)
        val got = ArrayList<Any>()
        // Runnable 11 hands the spec to the tracker's callback.
        DispatchRunnable(11, spec, DelayedWorkTracker { got.add(it) }).run()
        assertEquals(listOf(spec), got)
    }

    @Test
    fun foregroundTracking() {
        val processor = Processor()
        val fd = ForegroundDispatcher(WorkManager(processor), ConstraintsTracker(), TaskExecutor(TaskDispatcher { it.run() }))
        val spec = WorkSpec("a", Constraints(true), 1)
        processor.running["a"] = Worker(spec)
        processor.running["b"] = Worker(WorkSpec("b", Constraints.NONE, 0))
        // Of the two running workers, only a's spec ends up recorded and tracked, under its
        // generational id.
        for (id in listOf("a", "b")) DispatchRunnable(15, id, fd).run()
        val key = WorkSpecIds.generationalId(spec)
        assertEquals(listOf(mapOf(key to spec), setOf(key)), listOf(fd.workSpecById, fd.trackedJobs.keys))
    }

    @Test
    fun cachedList() {
        var next: List<Any?>? = listOf(1)
        val published = ArrayList<Any?>()
        val runnable = DispatchRunnable(16, "k", CacheHolder({ next }, { published.add(it) }))
        // Running twice with the same list publishes it once, and switching to null publishes null
        // once, giving [[1], null].
        repeat(2) { runnable.run() }
        next = null
        repeat(2) { runnable.run() }
        assertEquals(listOf(listOf(1), null), published)
    }

    @Test
    fun serialExecutor() {
        val ran = ArrayList<Runnable>()
        val serial = SerialExecutor { ran.add(it) }
        val next = DispatchRunnable(0)
        serial.tasks.add(next)
        // The task throws, yet the next queued task is still handed to the underlying executor and
        // the exception still propagates.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(17, serial, Runnable { error("x") }).run() }
        assertEquals(listOf(next), ran)
    }

    @Test
    fun sequentialExecutor() {
        val executor = SequentialExecutor()
        val worker = DispatchRunnable(executor)
        val seen = ArrayList<String>()
        val first = Runnable { seen.add(worker.toString()) }
        executor.queue.addAll(listOf(first, Runnable { error("x") }, Runnable { seen.add("third") }))
        // The throwing second task does not stop the worker, so the third still runs. While a task
        // runs, toString names it; afterwards it reports IDLE.
        worker.run()
        assertEquals(listOf("SequentialExecutorWorker{running=$first}", "third"), seen)
        assertEquals("SequentialExecutorWorker{state=IDLE}", worker.toString())
        executor.queue.add(Runnable { throw AssertionError() })
        // An Error is not swallowed the way the IllegalStateException was: it propagates and
        // leaves the executor's state at 1.
        assertThrows(AssertionError::class.java) { worker.run() }
        assertEquals(1, executor.state)
    }

    @Test
    fun runnableQueue() {
        var count = 0
        var needs = true
        val dispatched = ArrayList<Runnable>()
        val queue = RunnableQueue(object : RunnableQueue.Dispatcher {
            override fun needsDispatch(q: RunnableQueue) = needs
            override fun dispatchTask(q: RunnableQueue, task: Runnable) { dispatched.add(task) }
        })
        repeat(19) { queue.tasks.add(Runnable { count++ }) }
        val errors = ArrayList<String?>()
        val thread = Thread.currentThread()
        val old = thread.uncaughtExceptionHandler
        // The handler is swapped in for the run and restored afterwards, so the failure reported
        // from the throwing task can be captured.
        thread.setUncaughtExceptionHandler { _, e -> errors.add(e.message) }
        val worker = DispatchRunnable(18, Runnable { error("x") }, queue)
        // From 19 queued tasks one run executes 15, then re-dispatches the worker itself because
        // needsDispatch is true. The throwing task goes to the uncaught-exception handler rather
        // than out of run.
        worker.run()
        thread.uncaughtExceptionHandler = old
        assertEquals(listOf(15, listOf(worker), listOf("x")), listOf(count, dispatched, errors))
        needs = false
        // With needs false, the second run finishes the remaining 4 tasks without dispatching
        // again.
        worker.run()
        assertEquals(listOf(19, 1), listOf(count, dispatched.size))
    }

    @Test
    fun continuation() {
        val seen = ArrayList<Any>()
        val resumable = ResumableContinuation { seen.add(it) }
        val loop = LoopDispatcher()
        val main = MainHandler(handler)
        // Each runnable resumes the continuation with its dispatcher, which the callback records
        // in order: loop, then main.
        DispatchRunnable(13, loop, resumable).run()
        DispatchRunnable(14, resumable, main).run()
        assertEquals(listOf(loop, main), seen)
    }
}

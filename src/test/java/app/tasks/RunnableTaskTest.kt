/*
 * Runs RunnableTask with one kind at a time against a small target and checks what that kind
 * leaves behind. It runs under Robolectric, where work posted to the main looper runs only when a
 * test idles it. Values that the tasks pass to the tests' lambdas gather in got, which starts
 * empty because JUnit makes a new instance for each test.
 */
package app.tasks

import android.net.Uri
import android.os.*
import com.google.android.gms.tasks.Task
import common.*
import java.io.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import scheduling.Scheduler

@RunWith(RobolectricTestRunner::class)
class RunnableTaskTest {
    private val main = Handler(Looper.getMainLooper())
    private val got = mutableListOf<Any?>()

    private fun run(target: Any?, kind: Int) = RunnableTask(target, kind).run()

    /**
     * A zero duration runs only work that is already due; idle(1) also moves the clock on one
     * second.
     */
    private fun idle(seconds: Long = 0) = Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun fails(target: Any?, kind: Int) = assertThrows(Throwable::class.java) { run(target, kind) }

    @Test
    fun countsDownAndFires() {
        var fired = 0
        val counter = latches.Counter(1, Runnable { fired++ })
        RunnableTask(counter, 26).run()
        assertEquals(1, fired)
        // Counting past zero does not fire again; an IllegalStateException is expected in error
        // rather than thrown out of run.
        run(counter, 26)
        assertTrue(fired == 1 && counter.error is IllegalStateException)
    }

    @Test
    fun opensStreamAndChecksItsHealthOnce() {
        var opened = 0
        val stream = Stream({ opened++ }, Scheduler())
        run(Holder(stream), 0)
        val check = stream.healthCheck!!
        run(Holder(stream), 0)
        // Kind 3 fails off the scheduler's worker thread, so the next line runs it on the executor
        // and blocks on get().
        assertTrue(fails(check, 3) is IllegalStateException)
        stream.workerQueue.executor.submit(RunnableTask(check, 3)).get()
        // The second open reaches the listener but keeps the first health check, whose future kind
        // 3 clears to null.
        assertEquals(listOf(StreamState.Healthy, 2, check, null), listOf(stream.state, opened, stream.healthCheck, check.future))
    }

    @Test
    fun backendTimesOut() {
        val backend = Backend().apply { setState(1); timer = Pending(Scheduler()) {} }
        run(backend, 1)
        assertEquals(listOf(3, null), listOf(backend.state, backend.timer))
    }

    @Test
    fun rethrowsWithCause() {
        val oom = OutOfMemoryError()
        val e = Exception()
        // Kind 2 rethrows the OutOfMemoryError as an OutOfMemoryError and the Exception as a
        // RuntimeException, each caused by the target.
        assertSame(oom, (fails(oom, 2) as OutOfMemoryError).cause)
        assertSame(e, (fails(e, 2) as RuntimeException).cause)
    }

    @Test
    fun runsOneStepJobs() {
        val stream = ByteArrayInputStream(ByteArray(3)).also { run(it, 23) }
        val failing = object : com.google.firebase.storage.StorageTask<Any>() {
            override fun run() = error("failed")
        }
        // failing.finished is expected to be true later, so kind 16 sets the final state even when
        // run throws.
        assertEquals("failed", fails(failing, 16).message)
        val deferred = deferral.Deferred().apply { onReady = Runnable { got += 17 } }
        repeat(2) { run(deferred, 17) }
        val limiter = counting.Limiter().also { run(it, 4) }
        run(messaging.Reply { got += it }, 5)
        val dispatcher = dispatch.Dispatcher { got += it }
        run(dispatcher, 9)
        RunnableTask(dispatcher, object : dispatch.Listener {}).run()
        run(session.Closeable { got += 11 }, 11)
        val inner = chains.Wrapper(null)
        val outer = chains.Wrapper(inner).also { run(it, 13) }
        val releaser = deferral.Releaser().also { run(it, 18) }
        val platform = io.flutter.plugin.platform.r_2().also { run(it, 20) }
        val jni = io.flutter.embedding.engine.FlutterJNI().also { run(binding.ServiceHolder(engines.Engine(it)), 25) }
        run(Marker(), 28)
        fails(Any(), 28)
        got.addAll(listOf(stream.available(), failing.finished, limiter.pendingCount, inner.finished, outer.finished))
        got.addAll(listOf(releaser.released, platform.flag, jni.fontManagerPrefetched))
        // In order: onReady's 17 once, nulls from kind 5, kind 9 and the Listener constructor, 11
        // from close, 0 bytes left in the stream, finished, -1 pending from 0, inner finished but
        // not outer, released, flag false, font manager prefetched.
        assertEquals("[17, null, null, null, 11, 0, true, -1, true, false, true, false, true]", "$got")
    }

    @Test
    fun waitsForJobToStop() {
        val job = jobs.Job().apply { running = true; runner = 1 }
        // The loop idles the main looper and then clears running until kind 6's thread returns;
        // the last idle runs whatever is still posted to main.
        val waiter = Thread(RunnableTask(job, 6)).apply { start() }
        while (waiter.isAlive) {
            idle()
            job.running = false
        }
        idle()
        assertEquals(listOf(null, null), listOf(job.runner, job.error))
    }

    @Test
    fun loadsEmojiFont() {
        val callback = object : emoji.FontLoad.Callback {
            override fun onLoaded(holder: TypefaceHolder) { got += holder }
            override fun onFailed(throwable: Throwable) { got += throwable }
        }
        fun load(file: File) = emoji.FontLoad(RuntimeEnvironment.getApplication(), Uri.fromFile(file), callback).also { run(it, 7) }
        // One table, `meta` at 28; its one map: `Emji`, 3 bytes at 28 from it.
        val font = java.nio.ByteBuffer.allocate(59).putInt(0x10000).putInt(0x10000).putInt(0).put("meta".toByteArray())
            .putInt(0).putInt(28).putInt(31).putInt(1).putInt(0).putInt(0).putInt(1).put("Emji".toByteArray())
            .putInt(28).putInt(3).put("abc".toByteArray())
        // The 59 bytes end with abc at 28 + 28 = 56, and the second 0x10000 int leaves 1 in the
        // table-count short at offset 4.
        val file = File.createTempFile("font", ".ttf").apply { deleteOnExit(); writeBytes(font.array()) }
        // A second kind 7 on the same load adds nothing, since got ends with three entries, and
        // callback is left null.
        assertNull(load(file).also { run(it, 7) }.callback)
        // A file that cannot be opened fails with the fetchFonts message ending in (1), the code
        // retrieveFontInfo gives on IOException.
        load(File("missing"))
        file.writeBytes(ByteArray(12))
        load(file)
        val loaded = got[0] as TypefaceHolder
        assertTrue(loaded.typeface != null && String(loaded.metadata!!) == "abc" && got[2] is IOException)
        assertEquals("fetchFonts result is not OK. (1)", (got[1] as Throwable).message)
    }

    @Test
    fun cleansCollectedInstances() {
        val codec = messaging.Codec()
        // Each message is decoded into got and answered with a three-item list, which
        // RemovalCallback treats as an error, so a warning naming identifier 7 gets logged.
        val api = pigeon.Pigeon { _, message, reply -> got += codec.decode(message!!); reply(codec.encode(listOf(1, 2, 3))) }
        val cleaner = pigeon.InstanceCleaner(pigeon.InstanceCleaner.Listener(api), main, 1000)
        val reference = java.lang.ref.WeakReference<Any>(Any(), cleaner.referenceQueue)
        cleaner.identifiers[reference] = 7
        cleaner.weakInstances[7] = reference
        cleaner.strongInstances[7] = reference
        // Enqueuing the reference directly puts it on referenceQueue without waiting for the
        // garbage collector.
        reference.enqueue()
        idle(1)
        assertEquals(listOf(listOf(7L), 0), got + (cleaner.identifiers.size + cleaner.weakInstances.size + cleaner.strongInstances.size))
        // releaseTask is expected to be posted again for the next round.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().any { "identifier 7" in it.msg } && main.hasCallbacks(cleaner.releaseTask))
    }

    @Test
    fun cancelsOnlyLiveSubscription() {
        val live = session.Session().apply { subscription = session.Subscription(); pending = 1 }
        val done = session.Subscription().apply { state.completed = true }
        run(live, 10)
        run(session.Session().apply { subscription = done }, 10)
        assertEquals(listOf(true, null, false), listOf(live.subscription!!.state.cancelled, live.pending, done.state.cancelled))
    }

    @Test
    fun postsAndProcessesWorker() {
        var processed = 0
        val worker = object : workers.Worker(main) {
            override fun process() { processed++ }
        }
        // The idle lets whatever kind 12 posted to main, the worker's handler, run before kind 24
        // processes the worker directly.
        run(session.Owner(worker), 12)
        idle()
        run(worker, 24)
        assertEquals(2, processed)
    }

    @Test
    fun pausesThenStopsProcess() {
        val owner = androidx.lifecycle.ProcessLifecycleOwner().apply { pauseSent = false; stopSent = false }
        // With both counters at 0, kind 14 sends pause and stop; ON_STOP's target state, CREATED,
        // is where the registry ends.
        run(owner, 14)
        assertEquals(listOf(true, true, "CREATED"), listOf(owner.pauseSent, owner.stopSent, "${owner.registry.currentState}"))
    }

    @Test
    fun runsQueueUntilActive() {
        val queue = queueing.Queue()
        queue.items += listOf(entries.Entry { got += 1 }, entries.Entry { got += 2; queue.active = 1 }, entries.Entry { got += 3 })
        // Entries run in order and are removed as they run; the second sets active, so the third
        // stays queued.
        run(queue, 15)
        assertEquals(listOf(1, 2, 1), got + queue.items.size)
    }

    @Test
    fun uploadsWithTokenAndRecordsFailure() {
        val failure = Exception()
        var onOwner = false
        val callbacks = mutableListOf<Runnable>()
        val token = Task<Any?>().apply { setResult(1) }
        // onOwner is true only inside the uploader's executor, so the true recorded beside token 1
        // shows where the upload ran.
        val uploader = uploads.Uploader({ token }, { onOwner = true; it.run(); onOwner = false }) {
            got.addAll(listOf(it, onOwner))
            Task<Any?>().apply { setException(failure) }
        }
        val holder = uploads.TaskHolder(uploader, callbacks::add).also { run(it, 19) }
        // The failure waits in callbacks, so error is set only once they run.
        assertNull(holder.error)
        callbacks.forEach(Runnable::run)
        assertEquals(listOf(1, true, failure), got + holder.error)
    }

    @Test
    fun sendsReleaseToEveryListener() {
        val collector = analytics.EventCollector()
        repeat(2) { collector.listeners += analytics.EventCollector.Listener { time, id, action -> got += "$time $id ${action.kind}" } }
        // Each listener gets event 1028 with action kind 24 at the current elapsedRealtime, which
        // Robolectric holds still without idling; then the list is released.
        run(collector, 21)
        assertEquals(List(2) { "${SystemClock.elapsedRealtime()} 1028 24" }, got)
        assertTrue(collector.listeners.isEmpty())
    }

    @Test
    fun expiresSettingsAfterFiveMinutes() {
        val settings = timing.Settings()
        // 299 999 ms keeps the settings; 300 000 ms, five minutes, expires them and resets elapsed
        // to 0.
        val timer = timing.Timer(Holder(settings)).apply { elapsed = 299_999 }
        run(timer, 22)
        assertFalse(settings.expired)
        timer.elapsed = 300_000
        run(timer, 22)
        assertEquals(listOf(true, 0L), listOf(settings.expired, timer.elapsed))
    }

    @Test
    fun reportsFinishedTaskOnScheduler() {
        val scheduler = Scheduler()
        val task = Task<Any?>()
        val reporter = Reporter { got += it to runCatching { scheduler.verifyIsCurrentThread() }.isSuccess }
        // The call runs at once with a Tokens that carries this reporter; the report is expected
        // on the scheduler's thread.
        run(requests.Request(ReportSource(reporter), { got += (it as tokens.Tokens).reporter; task }, scheduler), 27)
        task.setResult(1)
        // The single-threaded executor runs tasks in order, so this empty task finishes after the
        // completion handler.
        scheduler.executor.submit(Runnable {}).get()
        assertEquals(listOf(reporter, task to true), got)
    }

    @Test
    fun quitsHandlerThread() {
        val thread = HandlerThread("worker").apply { start() }
        run(thread, 29)
        thread.join(5000)
        assertFalse(thread.isAlive)
    }
}

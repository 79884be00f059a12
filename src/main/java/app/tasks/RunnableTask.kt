/*
 * Runs one of many small, unrelated jobs as a single Runnable. The constructor stores a target and
 * an integer kind, and run() casts the target to the type that kind expects and performs that job
 * once. A target whose type does not match its kind makes run() throw ClassCastException. Kinds
 * with no branch of their own treat the target as a HandlerThread and quit it. The font job hands
 * its work to loadFonts, which returns any failure instead of throwing, so run() can report it
 * through the loader's callback before cleanUp.
 */
package app.tasks

import binding.ServiceHolder

import chains.Wrapper

import common.Callback
import common.Consumer
import common.Holder
import common.TypefaceHolder

import compat.TypefaceLoader

import dispatch.Dispatcher
import dispatch.Listener

import emoji.FontLoad

import latches.Counter

import listeners.Completion

import pigeon.InstanceCleaner
import pigeon.Pigeon
import pigeon.RemovalCallback

import reader.MetadataReader

import analytics.EventAction
import analytics.EventCollector

import scheduling.TimeoutKind

import session.Closeable
import session.Owner

import support.Action

import tokens.Tokens

import tracing.Strings

import util.Io

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Trace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageTask

import java.io.InputStream
import java.lang.ref.WeakReference
import java.nio.MappedByteBuffer

import org.apache.tika.parser.external.ExternalParser

/** Runs one of several small jobs on [target], chosen by [kind]. */
class RunnableTask(
    val target: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Only the dispatcher is kept and kind is fixed at 9; the operation argument is dropped, and
     * running the task calls dispatch(null) on that dispatcher.
     */
    constructor(dispatcher: Dispatcher, operation: Listener) : this(dispatcher, 9)

    override fun run() {
        when (kind) {
            0 -> {
                val holder = target as Holder
                val stream = holder.value as Stream
                Io.log(1, stream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(stream))
                // The state becomes Open before the listener is told, so onOpen already sees Open.
                stream.state = StreamState.Open
                stream.listener.onOpen()
                // The health check is scheduled only if none is pending, so running this again
                // does not queue a second timeout.
                if (stream.healthCheck == null) {
                    stream.healthCheck = stream.workerQueue.enqueueAfterDelay(
                        TimeoutKind.HEALTH_CHECK_TIMEOUT,
                        Stream.HEALTH_CHECK_DELAY,
                        TimeoutHandler(stream, 1),
                    )
                }
            }
            1 -> {
                val tracker = target as Backend
                // The timer has fired, so its reference is dropped before the state moves from 1
                // to 3.
                tracker.timer = null
                android.support.v4.media.session.b_2.o("Timer should be canceled if we transitioned to a different state.", tracker.state == 1)
                tracker.logWarning("Backend didn't respond within 10 seconds\n")
                tracker.setState(3)
            }
            2 -> {
                // The throwable is rethrown on whatever thread runs this task. An OutOfMemoryError
                // stays an OutOfMemoryError, with the original as its cause. Anything else, null
                // included, is wrapped in a RuntimeException.
                val throwable = target as Throwable?
                if (throwable is OutOfMemoryError) {
                    val outOfMemoryError = OutOfMemoryError("Firestore (25.1.4) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    outOfMemoryError.initCause(throwable)
                    throw outOfMemoryError
                } else {
                    throw RuntimeException("Internal error in Cloud Firestore (25.1.4).", throwable)
                }
            }
            3 -> {
                val pending = target as common.Pending
                // This must run on the queue's own thread, and that is checked before pending is
                // read.
                pending.queue.verifyIsCurrentThread()
                // A null future means nothing is scheduled and nothing runs; otherwise the
                // scheduled future is cancelled before the task is run directly here.
                if (pending.future != null) {
                    pending.cancel()
                    pending.task.run()
                }
            }
            4 -> {
                (target as counting.Limiter).pendingCount--
            }
            5 -> {
                (target as messaging.Reply).reply(null)
            }
            6 -> {
                val job = target as jobs.Job
                // Asks the main thread whether the job is still running, every 200 ms, for at most 3000 tries.
                try {
                    // Nothing in this method clears running[0]; the array is handed by reference
                    // to the main-thread callback, so only that callback can end the loop.
                    val running = booleanArrayOf(true)
                    var attempts = 3000
                    while (running[0]) {
                        // A new callback is posted on every pass, so several may be queued if the
                        // main thread is slow.
                        Handler(Looper.getMainLooper()).post(Callback(24, job, running))
                        // The count is checked before sleeping, so the 3000th pass throws without
                        // waiting; 2999 sleeps of 200 ms bound the wait near 600 s, plus
                        // main-thread delays.
                        if (--attempts <= 0) {
                            throw Exception("Timeout waiting for the job to finish")
                        }
                        if (running[0]) {
                            Thread.sleep(200L)
                        }
                    }
                } catch (exception: Exception) {
                    // Any exception, the timeout or an interrupted sleep included, goes to the
                    // main thread instead of escaping this thread.
                    Handler(Looper.getMainLooper()).post(Callback(25, job, exception))
                }
                // Reached after both success and failure, so the job's runner is cleared either
                // way.
                job.runner = null
            }
            7 -> {
                val loader = target as FontLoad
                // With no callback set, nothing is loaded and cleanUp is not called.
                if (synchronized(loader.lock) { loader.callback == null }) return

                // loadFonts reports success itself through onLoaded and returns null; only a
                // non-null throwable is reported here.
                val failure = loadFonts(loader)
                if (failure != null) {
                    synchronized(loader.lock) {
                        // The callback may have been cleared by now, and then the failure is
                        // dropped.
                        synchronized(loader.lock) { loader.callback }?.onFailed(failure)
                    }
                }
                loader.cleanUp()
            }
            8 -> {
                val cleaner = target as InstanceCleaner
                // A stopped cleaner neither drains nor reschedules, which ends the repeated
                // cleanup.
                if (cleaner.stopped) return
                while (true) {
                    // Drains every reference the garbage collector has enqueued; poll returns null
                    // once the queue is empty, and that ends the loop.
                    val reference = cleaner.referenceQueue.poll() as WeakReference<*>? ?: break
                    val identifier = cleaner.identifiers.remove(reference)
                    // A reference with no recorded identifier is skipped; otherwise the identifier
                    // is removed from both local maps and its removal is sent over the channel.
                    if (identifier != null) {
                        cleaner.weakInstances.remove(identifier)
                        cleaner.strongInstances.remove(identifier)
                        TypefaceHolder(
                            cleaner.listener.api.messenger,
                            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                            Pigeon.codec.get(),
                            null,
                            22,
                        ).send(Io.asList(identifier), Consumer(RemovalCallback(identifier), 12))
                    }
                }
                // Each pass that was not stopped schedules releaseTask again after cleanupDelay.
                cleaner.handler.postDelayed(cleaner.releaseTask, cleaner.cleanupDelay)
            }
            9 -> {
                (target as Dispatcher).dispatch(null)
            }
            10 -> {
                val activeSession = target as session.Session
                val subscription = activeSession.subscription
                if (subscription != null) {
                    val flags = subscription.state
                    // Only a live subscription is cancelled; a cancelled or completed one is left
                    // alone, and pending is cleared in every case.
                    if (!flags.cancelled && !flags.completed) {
                        subscription.cancel()
                    }
                }
                activeSession.pending = null
            }
            11 -> {
                (target as Closeable).close()
            }
            12 -> {
                val sender = (target as Owner).sender
                sender.worker.post(Action(sender, 24))
            }
            13 -> {
                ((target as Wrapper).inner as Wrapper).finish()
            }
            14 -> {
                val owner = target as ProcessLifecycleOwner
                val resumed = owner.resumedCounter
                val registry = owner.registry
                // ON_PAUSE goes out only when the resumed count is zero, and pauseSent records
                // that it went out.
                if (resumed == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs a zero started count and a pause already sent, so stop never comes
                // before pause. With resumed 0 and started 0, one run sends ON_PAUSE and then
                // ON_STOP.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            15 -> {
                val queue = target as queueing.Queue
                while (true) {
                    // Stops when the list is empty or an item is active; an item that sets active
                    // while it runs is still removed, and the loop halts after it.
                    if (queue.items.isEmpty() || queue.active != null) break

                    // The item runs before it is removed, so it is still at index 0 while it runs.
                    queue.items[0].runnable.run()
                    queue.items.removeAt(0)
                }
            }
            16 -> {
                val task = target as StorageTask<*>
                try {
                    task.run()
                } finally {
                    // ensureFinalState runs even when run() throws, and the exception still
                    // propagates afterwards.
                    task.ensureFinalState()
                }
            }
            17 -> {
                val deferredImpl = target as deferral.Deferred
                val onContinuation = deferredImpl.onReady
                if (onContinuation != null) {
                    onContinuation.run()
                    // Cleared after running, so a later run of this task finds null and does
                    // nothing.
                    deferredImpl.onReady = null
                }
            }
            18 -> {
                deferral.Releaser.release(target as deferral.Releaser)
            }
            19 -> {
                val taskHolder = target as uploads.TaskHolder
                val owner = taskHolder.owner
                // The token request completes first, and on success the chain continues on the
                // owner's executor. A failure at any step of the chain reaches the failure
                // listener on the callback executor.
                val next = owner.tokenProvider.getToken().onSuccessTask(owner.executor, Consumer(owner, 20))
                next.addOnFailureListener(taskHolder.callbackExecutor, com.google.firebase.storage.q_2(taskHolder, 2))
            }
            20 -> {
                (target as io.flutter.plugin.platform.r_2).i(false)
            }
            21 -> {
                val collector = target as EventCollector
                collector.sendEvent(collector.currentEventTime(), 1028, EventAction(24))
                // Listeners are released only after the event has been sent.
                collector.listeners.release()
            }
            22 -> {
                val timer = target as timing.Timer
                // Nothing changes below 300000. For example, 299999 leaves everything as it is,
                // while 300000 marks the settings expired and resets elapsed to 0.
                if (timer.elapsed >= 300000L) {
                    val settings = timer.holder.value as timing.Settings
                    settings.expired = true
                    timer.elapsed = 0L
                }
            }
            23 -> {
                ExternalParser.a(target as InputStream?)
            }
            24 -> {
                (target as workers.Worker).process()
            }
            25 -> {
                val holder = target as ServiceHolder
                holder.engine.jni.prefetchDefaultFontManager()
            }
            26 -> {
                val counter = target as Counter
                // The whole update runs under the counter's lock, and a released counter is left
                // untouched.
                synchronized(counter.lock) {
                    if (counter.released) return@synchronized
                    // Each run takes one from pending. Going from 1 to 0 calls fire(); a further
                    // run makes it -1, and an IllegalStateException is stored as the error
                    // instead.
                    counter.pending = counter.pending - 1
                    val latch = counter.pending
                    if (latch <= 0) {
                        if (latch < 0) {
                            val throwable = IllegalStateException()
                            synchronized(counter.lock) {
                                counter.error = throwable
                            }
                        } else {
                            counter.fire()
                        }
                    }
                }
            }
            27 -> {
                val request = target as requests.Request
                // A new Tokens is built on every run and passed to both the call and the
                // completion listener, so the listener sees the instance the call used.
                val tokens = Tokens(request.source.reporter)
                val task = request.call.apply(tokens) as Task<Any?>
                task.addOnCompleteListener(request.scheduler.executor, Completion(17, request, tokens))
            }
            28 -> {
                target as Marker
            }
            else -> {
                (target as HandlerThread).quit()
            }
        }
    }

    /**
     * Fetches the font info, builds a typeface from it, maps the font file and reads its metadata,
     * then passes the result to onLoaded. Every throwable on the way is caught and returned, so
     * this method never throws, and a null result means success.
     */
    private fun loadFonts(loader: FontLoad): Throwable? {
        try {
            val font = loader.retrieveFontInfo()
            val resultCode = font.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) { }
            }
            // Any result code other than 0 fails, 2 included; for example, 1 gives "fetchFonts
            // result is not OK. (1)".
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo = try {
                // The trace sections nest, and each endSection sits in a finally block, so begin
                // and end stay paired even when building or reading throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val fonts = arrayOf(font)
                Trace.beginSection(Strings.sectionName("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceLoader.impl.fromFontInfo(loader.context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer: MappedByteBuffer? = Io.mapFile(loader.context, font.uri)
                // A failed mapping and a missing typeface are reported the same way.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    // The typeface together with the parsed metadata is the block's value and
                    // becomes metadataRepo.
                    TypefaceHolder(typeface, MetadataReader.read(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(loader.lock) {
                // An exception thrown by onLoaded is caught below and returned, so run() then
                // reports it through onFailed as well.
                synchronized(loader.lock) { loader.callback }?.onLoaded(metadataRepo)
            }
            return null
        } catch (e: Throwable) {
            // Errors are caught as well as exceptions, so run() always goes on to cleanUp unless
            // onFailed itself throws.
            return e
        }
    }
}

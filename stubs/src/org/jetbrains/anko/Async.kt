// Stand-in for Anko's async helpers (org.jetbrains.anko: doAsync, uiThread, onComplete), which no
// registry serves here. Written from the app's calls only.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/** Receiver of a doAsync block: holds the object doAsync was called on only weakly. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val threadCount = AtomicInteger()

// Daemon threads, created as needed, so a blocking block (a download, an image fetch) never holds
// up the others.
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync-${threadCount.incrementAndGet()}").apply { isDaemon = true }
}

private fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/**
 * Runs [task] on a background thread. A throwable it raises goes to [exceptionHandler] if one is
 * given, and is kept in the returned Future either way (it never reaches the caller's thread).
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
            throw t
        }
    }
}

/** Runs [f] on the main thread with the receiver of doAsync, or skips it when that object is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val ref = weakRef.get() ?: return
    runOnMain { f(ref) }
}

/** Runs [f] on the main thread with the receiver of doAsync, or null when that object is gone. */
fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit) {
    runOnMain { f(weakRef.get()) }
}

// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves
// here. Started by Fabric.with; it reports uncaught crashes to the log and brings Answers with it.
package com.crashlytics.android

import android.content.Context
import android.util.Log
import com.crashlytics.android.answers.Answers
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {

    override val kits: Collection<Kit> = listOf(Answers())

    override fun onStart(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is CrashLogger) return
        Thread.setDefaultUncaughtExceptionHandler(CrashLogger(previous))
    }

    /** Logs the crash, then lets the handler that was there before deal with it. */
    private class CrashLogger(val previous: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            Log.e("Crashlytics", "Uncaught exception in thread ${thread.name}", error)
            previous?.uncaughtException(thread, error)
        }
    }
}

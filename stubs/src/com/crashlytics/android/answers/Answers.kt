// Stand-in for Fabric Answers (com.crashlytics.android.answers), which no registry serves here.
// Events go to the log (android.util.Log) instead of a server.
package com.crashlytics.android.answers

import android.util.Log
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit

class Answers : Kit() {

    companion object {
        /** The Answers kit started by Fabric.with (Crashlytics brings it). */
        @JvmStatic
        fun getInstance(): Answers = Fabric.getKit(Answers::class.java)
    }

    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.toString())
    }
}

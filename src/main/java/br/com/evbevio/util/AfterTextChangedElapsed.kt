/*
 * Debounces text input. Each edit clears every pending callback on the handler, and each
 * afterTextChanged posts a fresh one. textChanged therefore fires only after 1500 ms pass with no
 * further edits, using the text as it was at the last change.
 */
package br.com.evbevio.util

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher

/**
 * Invokes [textChanged] once the text has stopped changing for [TIME_TO_INVOKE_TEXT_CHANGED] milliseconds.
 */
class AfterTextChangedElapsed(val textChanged: (String) -> Unit) : TextWatcher {

    /**
     * Handler() binds to the creating thread's looper, so the watcher must be built on a looper
     * thread such as the main thread.
     */
    private val handler = Handler()
    private var runnable: Runnable? = null

    override fun afterTextChanged(s: Editable) {
        runnable = Runnable { textChanged(s.toString()) }.also {
            handler.postDelayed(it, TIME_TO_INVOKE_TEXT_CHANGED)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = handler.removeCallbacksAndMessages(null)

    companion object {
        private const val TIME_TO_INVOKE_TEXT_CHANGED: Long = 1500
    }
}

/*
 * Extension helpers for common UI tasks: forcing the soft keyboard open, a three-minute
 * resend-code countdown, showing or hiding a hint next to an OTP field, right-hand TextView
 * drawables and two-colour HTML titles. Two logout paths clear the stored tracks, token and user
 * id, unsubscribe from the user's push topic and go to login. The MainActivity version first stops
 * playback and resets the player state.
 */
package br.com.evbevio.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.evbevio.R
import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Track
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.extensions.setTextFromHTML
import br.com.evbevio.util.navigation.navigateToLogin
import com.google.firebase.messaging.FirebaseMessaging
import com.mukesh.OtpView
import java.util.concurrent.TimeUnit

fun Context.showKeyboard() {
    (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
        toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}

fun TextView.setCountDown(context: Context, countDownCallback: CountDownCallback): CountDownTimer {

    // The timer runs 180000 ms in 1000 ms ticks. Each tick converts the remaining time to seconds
    // and formats it, so 125000 ms becomes 125 s, shown as "02:05".
    return object : CountDownTimer(180000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            val timeCount = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
            this@setCountDown.text = String.format(
                resources.getString(R.string.send_code_wait),
                DateUtils.formatElapsedTime(timeCount)
            )
        }

        override fun onFinish() {
            // The resend click listener is attached only when the timer finishes. The returned
            // timer lets the caller cancel it early.
            this@setCountDown.setTextFromHTML(context.getString(R.string.resend_code))
            this@setCountDown.setOnClickListener {
                countDownCallback.onFinishCountDown()

            }
        }
    }.start()
}

fun OtpView.hideHint(editTextHint: TextView) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // This reads the view's own text rather than s, so the hint is visible only while the
            // field is empty.
            if (this@hideHint.text.isNullOrEmpty()) {
                editTextHint.visibility = View.VISIBLE
            } else {
                editTextHint.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }

    })
}

fun Context.logout() {

    clearTrackList()
    unSubscribeToTopicUser()
    saveToken("")
    saveIdUser("")
    this.navigateToLogin()
}

fun Context.unSubscribeToTopicUser() {

    // The topic name comes from the stored user id, so the unsubscribe must run before
    // saveIdUser("") clears that id.
    FirebaseMessaging.getInstance().unsubscribeFromTopic("student-${getIdUser()}")
        .addOnCompleteListener { task ->
            Log.d("addOnCompleteListener", if (!task.isSuccessful) {
                "un_subscribe_failed"
            } else {
                "unsubscribed"
            }
            )

        }
}

fun MainActivity.logout() {

    // If any of these three calls throws, the rest of the block is skipped. The state resets below
    // still run.
    try {
        PlayerManager.mediaPlayer.stop()
        PlayerManager.mediaPlayer.release()
        handler.removeCallbacks(runnable)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }

    // These resets leave the activity with no album, tracks or listener, and the position back at
    // 1.
    isGetUrlTrackPlayRestored = false
    isGetUrlTrackPlay = false
    currentTrackPosition = 1
    album = null
    tracks = emptyList()
    listenerPlayer = null

    this.clearTrackList()
    this.unSubscribeToTopicUser()
    this.saveToken("")
    this.saveIdUser("")
    this.navigateToLogin()
}

fun checkIsDownloaded(track: Track, albumId: String): Boolean {

    // The file name joins the user id, the media path with its slashes removed, and the track id.
    // For user "u1", media "/a/b.mp3" and id 9 this gives "u1ab.mp39". readFile serves as an
    // existence check: a missing or unreadable file gives false, and otherwise the track's
    // dowloaded flag decides the result.
    return try {
        val fileName =
            "${MainApplication.application.getIdUser()}${track.media.replace("/", "")}${track.id}"
        val pathTrack = getPathToTrack(fileName, albumId)
        readFile(pathTrack)
        track.dowloaded
    } catch (ex: Exception) {
        false
    }
}

fun getTitleTwoColors(textTitle: String, total: String): String {
    return "<font color=#000000>" + textTitle + "</font> <font color=#2e2efc>" + total + "</font>"

}

fun TextView.setDrawableRight(intRes: Int, context: Context) {

    // Only the right-hand slot gets a drawable, so any left, top or bottom drawables are cleared.
    setCompoundDrawablesWithIntrinsicBounds(
        null, null,
        ContextCompat.getDrawable(context, intRes), null
    )
}

fun TextView.removeDrawableRight() {

    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
}

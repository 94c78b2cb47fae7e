package br.com.evbevio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.network.RestClient
import br.com.evbevio.server.ApiServer
import br.com.evbevio.util.saveFirstUse
import br.com.evbevio.util.saveIdUser
import br.com.evbevio.util.saveToken
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part of running the app under Robolectric: it launches the launcher activity from
 * the manifest, moves the main looper's clock (and real time, for the app's io threads) and starts
 * each activity that the app itself starts.
 */
object Host {

    /** The stand-in API server, one per sandbox; RestClient reads api.url when it is first built. */
    val server: ApiServer by lazy { ApiServer().start().also { System.setProperty("api.url", it.url) } }

    private var users = 0

    /** Registers a new user at the server and stores its session as a sign-up leaves it; returns the e-mail. */
    fun signedIn(password: String = "segredo1"): String {
        val email = "aluno${System.nanoTime()}-${++users}@example.com"
        val digits = (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')
        val user = RestClient.restClientInstance()
            .register(SignUpRequest(email, "119$digits".take(11), "", password, "Aluno Teste")).blockingGet().body()!!.data
        val app = RuntimeEnvironment.getApplication()
        app.saveFirstUse()
        app.saveToken(user.token)
        app.saveIdUser(user.id)
        return email
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Runs the app for [seconds] of its clock, following the activities it starts; returns the last one. */
    fun follow(first: Activity, seconds: Int = 5, log: ((String) -> Unit)? = null): Activity {
        var activity = first
        repeat(seconds * 10) {
            idle(100)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            if (next.component == null) {
                log?.invoke("outside the app: $next")
                return@repeat
            }
            log?.invoke("-> ${next.component!!.shortClassName}")
            activity = start(next)
        }
        return activity
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until [done] holds or [seconds] of real time pass (for answers from io threads). */
    fun until(seconds: Int = 10, done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + seconds * 1_000_000_000L
        while (!done() && System.nanoTime() < deadline) idle(10)
        return done()
    }

    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun fragments(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filter { it.isVisible }.map { it.javaClass.simpleName }
}

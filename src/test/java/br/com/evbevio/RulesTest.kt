/*
 * Checks rules that need no screen: which strings the input validators accept, which single
 * outcome RoutePresenter reports to its view, and what AuthInterceptor adds to or does on each
 * request. The interceptor tests use a real OkHttpClient whose last interceptor answers in place
 * of a server, so only the outgoing headers, the stored session and the started activity are
 * observed. The token and user id are set with saveToken/saveIdUser before sending and read back
 * afterwards.
 */
package br.com.evbevio

import br.com.evbevio.network.AuthInterceptor
import br.com.evbevio.route.RouteContract
import br.com.evbevio.route.RoutePresenter
import br.com.evbevio.ui.user.login.LoginActivity
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getToken
import br.com.evbevio.util.saveIdUser
import br.com.evbevio.util.saveToken
import br.com.evbevio.validator.doPassowrodsMatch
import br.com.evbevio.validator.getTextWithOutMask
import br.com.evbevio.validator.isCPFValid
import br.com.evbevio.validator.isValidEmail
import br.com.evbevio.validator.isValidName
import br.com.evbevio.validator.isValidPassword
import br.com.evbevio.validator.isValidPhoneNumber
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun emailNeedsALeadingLetterOrDigitAnAtAndADottedDomain() {
        listOf("ana@example.com", "0800ajuda@example.com", "a.b+c@mail.example.com.br").forEach { assertTrue(it, it.isValidEmail()) }
        // The cases rejected are: empty, no @, a domain without a dot, nothing before the @, and a
        // bare dot as the domain.
        listOf("", "ana", "ana@example", "@example.com", "ana@.").forEach { assertFalse(it, it.isValidEmail()) }
    }

    @Test
    fun nameCpfPhoneAndPasswordRules() {
        assertTrue("Ana Lima".isValidName())
        // Leading or trailing spaces make a name invalid.
        assertFalse(" Ana ".isValidName())
        assertTrue("52998224725".isCPFValid())
        assertTrue("11144477735".isCPFValid())
        assertTrue("529.982.247-25".isCPFValid())
        // The first two change one check digit of a valid number. The third has only 10 digits,
        // and the last has no digits at all.
        listOf("52998224715", "52998224724", "5299822472", "abcdefghijk").forEach { assertFalse(it, it.isCPFValid()) }
        // Masked numbers with 11, 10 or 9 digits pass. One with 12 digits and a 5-digit string
        // fail.
        assertEquals(listOf(true, true, true, false, false), listOf("(11) 98765-4321", "(11) 8765-4321", "(11) 765-4321", "(11) 98765-43210", "11987").map { it.isValidPhoneNumber() })
        assertEquals("11987654321", "(11) 98765-4321".getTextWithOutMask())
        assertEquals("52998224725", "529.982.247-25".getTextWithOutMask())
        // Five characters pass and four fail, so five is the shortest accepted password.
        assertTrue("abcde".isValidPassword())
        assertFalse("abcd".isValidPassword())
        assertTrue("Segredo1".doPassowrodsMatch("Segredo1"))
        // The comparison is case-sensitive.
        assertFalse("Segredo1".doPassowrodsMatch("segredo1"))
    }

    /**
     * Records each outcome the presenter reports. initControls leaves no trace.
     */
    private class Outcomes : RouteContract.View {
        val seen = ArrayList<String>()
        override fun onUserSessionExists() { seen += "home" }
        override fun onUserSessionNotExists() { seen += "login" }
        override fun onFirstAppOpen() { seen += "first use" }
        override fun initControls() {}
        override fun onError() { seen += "error" }
    }

    @Test
    fun routePresenterGivesFirstUseThenTheTokenOneOutcomeAndNoneOnceDetached() {
        // Attaches the view, optionally detaches it, and then routes, returning only the outcomes
        // seen.
        fun route(firstUse: Boolean, token: String?, detach: Boolean = false) = Outcomes().also { view ->
            RoutePresenter().apply { onViewAttached(view); if (detach) onViewDestroy(); checkAppSettings(firstUse, token) }
        }.seen
        // First use is reported even when a token exists.
        assertEquals(listOf("first use"), route(true, "token"))
        assertEquals(listOf("login"), route(false, null))
        // An empty token is treated like a missing one.
        assertEquals(listOf("login"), route(false, ""))
        assertEquals(listOf("home"), route(false, "token"))
        assertEquals(emptyList<String>(), route(false, "token", detach = true))
    }

    /** Sends GET [path] through AuthInterceptor to a last interceptor that answers [code]; returns what went out. */
    private fun send(path: String, code: Int): Request {
        var sent: Request? = null
        OkHttpClient.Builder().addInterceptor(AuthInterceptor()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(null, "")).build()
        }.build().newCall(Request.Builder().url("http://127.0.0.1/$path").build()).execute().close()
        // The !! fails if AuthInterceptor answers without passing the request on.
        return sent!!
    }

    /**
     * nextStartedActivity is consumed, so each call only sees activities started since the
     * previous call.
     */
    private fun loginOpened() = shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name

    @Test
    fun authInterceptorAddsTheOriginVersionAndTokenHeadersButNoTokenForAudio() {
        app.saveToken("abc")
        val request = send("api/home", 200)
        assertEquals("mobile", request.header("X-Request-Origin"))
        assertEquals("v2", request.header("Accept-version"))
        assertEquals("Bearer abc", request.header("Authorization"))
        // Audio paths get the version header but no Authorization header.
        assertNull(send("audios/track-1.wav", 200).header("Authorization"))
        assertEquals("v2", send("audios/track-1.wav", 200).header("Accept-version"))
        assertEquals("abc", app.getToken())
        assertFalse(loginOpened())
    }

    @Test
    fun authInterceptorLogsOutOnA401OrAnEmptyTokenExceptForTheAccountCalls() {
        app.saveToken("abc")
        app.saveIdUser("7")
        listOf("login", "register", "reset").forEach { send(it, 401) }
        // A 401 from login, register or reset leaves the token in place.
        assertEquals("abc", app.getToken())
        assertFalse(loginOpened())
        send("api/home", 401)
        assertEquals("", app.getToken())
        assertEquals("", app.getIdUser())
        // A 401 on another path clears the token and the user id and opens login.
        assertTrue(loginOpened())
        // The logged-out user's own push topic is the one left (FCM keeps the pending topic operations there).
        val topics = app.getSharedPreferences("com.google.android.gms.appid", 0)
        // The wait ends once the queue holds the entry for user 7's topic.
        assertTrue(Host.until { "U!student-7" in topics.getString("topic_operation_queue", "")!! })
        send("api/home", 200)
        // With the token now empty, even a 200 response opens login again.
        assertTrue(loginOpened())
        send("login", 200)
        // Account calls are exempt from the empty-token rule, so login opens nothing.
        assertFalse(loginOpened())
    }
}

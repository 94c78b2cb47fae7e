/*
 * Robolectric tests that drive the login, sign-up, password-reset, routing and logout screens
 * against the server at Host.server and judge them by the texts and error views they show.
 * Accounts are created directly through RestClient, so the device starts with no session. The
 * helpers chain so that each returns the activity it ends on: type fills fields and waits past the
 * live checks, tap clicks and follows, and send also waits for the server's answer. Two tests stop
 * Host.server and restart it on the same port in finally, so the tests after them can still reach
 * it.
 */
package br.com.evbevio

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.network.RestClient
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.user.login.LoginActivity
import br.com.evbevio.ui.user.login.NewLoginActivity
import br.com.evbevio.ui.user.login.ResetPasswordActivity
import br.com.evbevio.ui.user.login.SuccessResetActivity
import br.com.evbevio.ui.user.signup.ErrorSignUpActivity
import br.com.evbevio.ui.user.signup.NewSignUpActivity
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getToken
import br.com.evbevio.util.isFirstUse
import br.com.evbevio.util.navigation.navigateToRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AccountTest {

    /**
     * A getter, so each use reads the application of the test that is running rather than one
     * captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private var n = 0

    private fun email() = "conta${System.nanoTime()}-${++n}@example.com"
    /**
     * "21" followed by the last nine digits of nanoTime, zero-padded, gives 11 digits. For
     * example, a value ending in 42 gives "21000000042".
     */
    private fun phone() = "21" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')

    /** An account at the server that this device has no session for. */
    private fun register(email: String, password: String = "Segredo1", mobile: String = phone(), cpf: String = "") =
        RestClient.restClientInstance().register(SignUpRequest(email, mobile, cpf, password, "Aluno Teste")).blockingGet()

    /**
     * With no session, launching the app must end on LoginActivity. Otherwise the assertion fails
     * before any test step.
     */
    private fun loginScreen(): Activity = Host.follow(Host.launch(), 10).also { assertTrue(it is LoginActivity) }

    private fun Activity.type(vararg fields: Pair<Int, String>): Activity {
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        Host.idle(1600) // the live checks run 1.5 s after typing stops
        return this
    }

    /**
     * Follows only briefly, because a plain tap opens a local screen and sends no request.
     */
    private fun Activity.tap(id: Int): Activity {
        findViewById<View>(id).performClick()
        return Host.follow(this, 1)
    }

    /**
     * For views that have no id and are found by their text or content description.
     */
    private fun View.tap(activity: Activity): Activity {
        performClick()
        return Host.follow(activity, 1)
    }

    /** Taps [id] and waits for the server's answer (the progress bar hides), then follows what opens. */
    private fun Activity.send(id: Int): Activity {
        // When the screen rejects the input itself, no request is made and the progress bar never
        // shows. The wait then ends at once, and the follow returns the same activity.
        findViewById<View>(id).performClick()
        Host.until { findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        return Host.follow(this, 1)
    }

    /**
     * A hidden error view counts as "". So assertEquals("", ...) checks that a field shows no
     * message, not that its text is empty.
     */
    private fun Activity.error(id: Int) = findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    /**
     * On failure, the assertion message lists every text on the screen.
     */
    private fun Activity.shows(text: String) =
        assertTrue(Host.texts(window.decorView).toString(), Host.until { Host.texts(window.decorView).contains(text) })

    /**
     * From the first login screen, btnLogin opens the email form, and that form's submit button
     * has the id btnCreateAccount.
     */
    private fun logIn(login: Activity, email: String, password: String): Activity =
        login.tap(R.id.btnLogin).type(R.id.editTextEmail to email, R.id.editTextPassword to password).send(R.id.btnCreateAccount)

    /**
     * Starts from the launcher intent with one extra, the way a push or a link would start the
     * app.
     */
    private fun launch(key: String, value: String): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra(key, value)
        return Host.follow(Host.start(intent), 10)
    }

    /** The arguments of the [name] fragment that shows. */
    private fun Activity.opened(name: String): List<Any?> {
        assertTrue(Host.fragments(this).toString(), name in Host.fragments(this))
        // Takes the first fragment with that simple name. The !! makes the test fail when that
        // fragment has no arguments.
        val args = (this as FragmentActivity).supportFragmentManager.fragments.first { it.javaClass.simpleName == name }.arguments!!
        // Only the values are returned, so callers check membership with "in" regardless of the
        // argument's key.
        return args.keySet().map { args.get(it) }
    }

    @Test
    fun routeSendsFirstUseToLoginAndASessionHomeOrToTheAlbumOrShelfOfTheExtras() {
        // With no session, the album extra is not followed and login opens. After this start,
        // isFirstUse reads false.
        val login = launch("album_id", "3")
        assertTrue(login is LoginActivity)
        assertFalse(app.isFirstUse())
        Host.signedIn()
        val album = launch("album_id", "3")
        // The extra arrives as the string "3" but must reach the fragment's arguments as the Int
        // 3.
        assertTrue(3 in album.opened("AlbumDetailFragment"))
        assertTrue(2 in launch("shelf_id", "2").opened("SeeAllAlbumsFragment"))
        // navigateToRoute on the old login screen, now that a session exists, must start
        // MainActivity with HomeFragment. The started intent is taken from the application's
        // shadow and launched here.
        login.navigateToRoute()
        val home = Host.follow(Host.start(shadowOf(app).nextStartedActivity), 5)
        assertTrue(home is MainActivity && "HomeFragment" in Host.fragments(home))
    }

    @Test
    fun logInByEmailOpensHomeWithTheServersShelves() {
        val email = email().also { register(it) }
        val home = logIn(loginScreen(), email, "Segredo1")
        assertTrue(home is MainActivity)
        home.shows("Em alta")
        home.shows("Novidades")
        assertTrue(app.getToken()!!.isNotEmpty())
    }

    @Test
    fun logInShowsEachFieldsMessageAndSendsNothingWhileAFieldIsWrong() {
        val email = email().also { register(it) }
        val screen = loginScreen().tap(R.id.btnLogin)
        // With both fields empty, nothing is sent, the screen stays, and both fields show their
        // local messages.
        assertEquals(screen, screen.send(R.id.btnCreateAccount))
        assertEquals("E-mail inválido", screen.error(R.id.emailErrorView))
        assertEquals("A senha deve ter no mínimo 5 caracteres", screen.error(R.id.passwordErrorView))

        // A well-formed address that no account has gets the server's "not found" answer; the next
        // step, an address with no @, is rejected locally again.
        screen.type(R.id.editTextEmail to "ninguem-${email}", R.id.editTextPassword to "Segredo1").send(R.id.btnCreateAccount)
        assertEquals("E-mail não encontrado", screen.error(R.id.emailErrorView))
        screen.type(R.id.editTextEmail to "ninguem").send(R.id.btnCreateAccount)
        assertEquals("E-mail inválido", screen.error(R.id.emailErrorView))

        // Correct e-mail, wrong password: the e-mail message must clear and the password field
        // must show the server's answer.
        screen.type(R.id.editTextEmail to email, R.id.editTextPassword to "Errada1").send(R.id.btnCreateAccount)
        assertEquals("", screen.error(R.id.emailErrorView))
        assertEquals("Senha incorreta", screen.error(R.id.passwordErrorView))
        assertEquals(screen, screen.type(R.id.editTextPassword to "abc").send(R.id.btnCreateAccount))
        assertEquals("A senha deve ter no mínimo 5 caracteres", screen.error(R.id.passwordErrorView))
        // None of the failed attempts may store a token.
        assertEquals("", app.getToken())
    }

    @Test
    fun signUpOpensHomeAndTheNewUserCanLogIn() {
        val email = email()
        // On the first login screen, btnCreateAccount opens sign-up rather than submitting.
        val signUp = loginScreen().tap(R.id.btnCreateAccount)
        assertTrue(signUp is NewSignUpActivity)
        val home = signUp.type(
            R.id.editTextName to "Maria Souza", R.id.editTextCPF to "52998224725", R.id.editTextPhone to "21987651234",
            R.id.editTextEmail to email, R.id.editTextPassword to "Segredo1", R.id.editTextPasswordConfirmPassword to "Segredo1"
        ).send(R.id.btnCreateAccount)
        assertTrue(home is MainActivity)
        home.shows("Em alta")
        assertTrue(logIn(Host.start(LoginActivity.callingIntent(app)), email, "Segredo1") is MainActivity)
    }

    @Test
    fun signUpShowsTakenAndInvalidFieldsOnTheirFields() {
        val email = email()
        // Takes the e-mail, phone and CPF in advance, so the sign-up below collides on all three.
        register(email, mobile = "21912340000", cpf = "11144477735")
        // The CPF is typed with its mask, while the registered one has none. It must still be
        // reported as taken, so the two forms have to count as the same number.
        val signUp = Host.start(NewSignUpActivity.callingIntent(app)).type(
            R.id.editTextName to "Maria Souza", R.id.editTextCPF to "111.444.777-35", R.id.editTextPhone to "21912340000",
            R.id.editTextEmail to email, R.id.editTextPassword to "Segredo1", R.id.editTextPasswordConfirmPassword to "Segredo1"
        )
        // All three "already registered" messages show at once, each on its own field, and the
        // screen stays.
        assertEquals(signUp, signUp.send(R.id.btnCreateAccount))
        assertEquals("Este e-mail já está cadastrado", signUp.error(R.id.emailErrorView))
        assertEquals("Este telefone já está cadastrado", signUp.error(R.id.phoneErrorView))
        assertEquals("Este CPF já está cadastrado", signUp.error(R.id.cpfErrorView))

        // A one-word name, a rejected CPF, a four-digit phone, an address without @ and a
        // three-character password. The confirmation keeps its earlier value.
        signUp.type(
            R.id.editTextName to "Maria", R.id.editTextCPF to "12345678900", R.id.editTextPhone to "2198",
            R.id.editTextEmail to "maria", R.id.editTextPassword to "abc"
        )
        assertEquals(signUp, signUp.send(R.id.btnCreateAccount))
        assertEquals("Digite seu nome", signUp.error(R.id.nameErrorView))
        assertEquals("CPF inválido", signUp.error(R.id.cpfErrorView))
        assertEquals("Telefone inválido", signUp.error(R.id.phoneErrorView))
        assertEquals("E-mail inválido", signUp.error(R.id.emailErrorView))
        assertEquals("A senha deve ter no mínimo 5 caracteres", signUp.error(R.id.passwordErrorView))
        // A confirmation that differs only in case is a different password.
        signUp.type(R.id.editTextPassword to "Segredo1", R.id.editTextPasswordConfirmPassword to "segredo1")
        // The password itself is now valid, so only the confirmation field shows a message.
        assertEquals("", signUp.error(R.id.passwordErrorView))
        assertEquals("As senhas não conferem", signUp.error(R.id.confirmPasswordErrorView))
        // So is one that differs only in a trailing space, which the password keeps when sent.
        signUp.type(R.id.editTextPassword to "Segredo1 ", R.id.editTextPasswordConfirmPassword to "Segredo1")
        assertEquals("As senhas não conferem", signUp.error(R.id.confirmPasswordErrorView))
        // The mismatch blocks sending, so the screen stays and no session is stored.
        assertEquals(signUp, signUp.send(R.id.btnCreateAccount))
        assertEquals("", app.getToken())
    }

    @Test
    fun resetPasswordOpensSuccessForAKnownEmailWhoseButtonReturnsToLogin() {
        val email = email().also { register(it) }
        // Login screen, then the email form, then its forgot-password button.
        val reset = loginScreen().tap(R.id.btnLogin).tap(R.id.btnForgotPassword)
        assertTrue(reset is ResetPasswordActivity)
        // An unknown but well-formed address gets the server's message; the next step, an address
        // without @, is rejected before sending.
        assertEquals(reset, reset.type(R.id.editTextEmail to "ninguem-$email").send(R.id.btnResetPassword))
        assertEquals("E-mail não encontrado. Confira o endereço digitado.", reset.error(R.id.emailErrorView))
        reset.type(R.id.editTextEmail to "ninguem").send(R.id.btnResetPassword)
        assertEquals("E-mail inválido", reset.error(R.id.emailErrorView))
        val success = reset.type(R.id.editTextEmail to email).send(R.id.btnResetPassword)
        assertTrue(success is SuccessResetActivity)
        // The success screen's button leads to NewLoginActivity, not to the LoginActivity the test
        // started from.
        assertTrue(success.tap(R.id.btnBackToLogin) is NewLoginActivity)

        // A reset screen left while its request runs opens nothing when the answer comes.
        val left = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup()
        // The click sends the reset request, and the activity is destroyed straight after, before
        // the answer can arrive.
        left.get().type(R.id.editTextEmail to email).findViewById<View>(R.id.btnResetPassword).performClick()
        left.pause().stop().destroy()
        // Waits up to 2 for any activity start. nextStartedActivity then both reads and consumes
        // it, and it must be null.
        Host.until(2) { shadowOf(app).peekNextStartedActivity() != null }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signUpAnsweredWithAnErrorWithoutBodyOpensTheErrorScreen() {
        val signUp = Host.start(NewSignUpActivity.callingIntent(app)).type(
            R.id.editTextName to "Maria Souza", R.id.editTextCPF to "52998224725", R.id.editTextPhone to phone(),
            R.id.editTextEmail to email(), R.id.editTextPassword to "Segredo1", R.id.editTextPasswordConfirmPassword to "Segredo1"
        )
        // A gateway answers in the server's place: 502 and no body.
        val port = java.net.URI(Host.server.url).port
        // The real server is stopped first, so the gateway can bind the same loopback port that
        // the app is configured for.
        Host.server.stop()
        val gateway = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply { createContext("/") { it.sendResponseHeaders(502, -1); it.close() }; start() }
        val error = try {
            signUp.send(R.id.btnCreateAccount)
        } finally {
            gateway.stop(0)
            Host.server.start(port)
        }
        assertTrue(error is ErrorSignUpActivity)
    }

    @Test
    fun logOutFromMyAccountShowsLoginAndClearsTheSession() {
        Host.signedIn()
        // Read before logout, because logout clears the stored id.
        val id = app.getIdUser()
        val home = Host.follow(Host.launch(), 5)
        assertTrue(home is MainActivity)
        home.tap(R.id.myaccount_bottom_button)
        // Finds the logout row by its text or content description; single() fails unless exactly
        // one view matches.
        val rows = ArrayList<View>().also { home.window.decorView.findViewsWithText(it, "Sair", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        assertTrue(rows.single().tap(home) is LoginActivity)
        assertEquals("", app.getToken())
        assertEquals("", app.getIdUser())
        // The user's own push topic is the one left (FCM keeps the pending topic operations there).
        val topics = app.getSharedPreferences("com.google.android.gms.appid", 0)
        // The pending topic queue must come to hold the topic built from the id read before
        // logout.
        assertTrue(Host.until { "U!student-$id" in topics.getString("topic_operation_queue", "")!! })
    }

    @Test
    fun unreachableServerOpensTheErrorScreenWhoseButtonRepeatsTheLogin() {
        val email = email().also { register(it) }
        val login = loginScreen().tap(R.id.btnLogin).type(R.id.editTextEmail to email, R.id.editTextPassword to "Segredo1")
        val port = java.net.URI(Host.server.url).port
        // With the server stopped, the login request can't connect, and the app must open its
        // error screen.
        Host.server.stop()
        val error = try {
            login.send(R.id.btnCreateAccount)
        } finally {
            Host.server.start(port)
        }
        assertTrue(error is ErrorSignUpActivity)
        // The retry button finishes the error screen and sets its result.
        error.findViewById<View>(R.id.btnTryAgain).performClick()
        assertTrue(error.isFinishing)
        // Robolectric doesn't pass the finished screen's result back by itself, so it is handed to
        // the login activity here.
        shadowOf(login).receiveResult(error.intent, shadowOf(error).resultCode, null)
        Host.until { login.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        // The server is back, so the repeated login reaches home.
        assertTrue(Host.follow(login, 1) is MainActivity)
    }
}

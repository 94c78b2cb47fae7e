package br.com.evbevio

import br.com.evbevio.ui.user.login.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartGoesFromHomeToLoginWhenTheServerRefuses() {
        // Splash opens home; with no session the server answers 401 and AuthInterceptor logs out.
        val activity = Host.follow(Host.launch(), 10)
        assertTrue(activity.javaClass.simpleName, activity is LoginActivity)
    }
}

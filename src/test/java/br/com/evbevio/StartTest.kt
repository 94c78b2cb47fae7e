/*
 * Robolectric tests of app start: following the launch from the splash screen until it reaches
 * LoginActivity when the server refuses, and checking that a splash destroyed before its delay
 * starts no activity.
 */
package br.com.evbevio

import br.com.evbevio.ui.splash.SplashActivity
import br.com.evbevio.ui.user.login.LoginActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartGoesFromHomeToLoginWhenTheServerRefuses() {
        // Splash opens home; with no session the server answers 401 and AuthInterceptor logs out.
        val activity = Host.follow(Host.launch(), 10)
        // The message names the class reached when it is not the login screen.
        assertTrue(activity.javaClass.simpleName, activity is LoginActivity)
    }

    @Test
    fun aSplashClosedBeforeItsDelayOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the splash, launched with the launcher's intent, through create, start and
        // resume.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        Host.idle(1000)
        splash.pause().stop().destroy()
        Host.idle(3000)
        // No activity start was recorded after destroy, even with 3000 more idled.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

package br.com.evbevio

import br.com.evbevio.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesTheHomeScreen() {
        val activity = Host.follow(Host.launch(), 10)
        assertTrue(activity is MainActivity)
    }
}

/*
 * Shows the splash layout and, after a 3000 ms delay posted on a Handler, picks the start screen
 * from the launch extras. Album id, link and shelf id are checked in that order, and the first
 * present one wins. onDestroy drops the pending callback.
 */
package br.com.evbevio.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.navigation.navigateToHome
import br.com.evbevio.util.navigation.navigateToRoute

import java.util.Locale

class SplashActivity : BaseActivity() {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, here the
     * main thread, so the delayed callback runs there.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        countTimeSplash()
    }

    override fun initControls() {
    }

    private fun countTimeSplash() {
        handler.postDelayed({ getArgs() }, 3000L)
    }

    // A splash closed before the delay opens nothing.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /*
   PEGA OS DADOS PASSADOS NOS EXTRAS DA ABERTURA DO APP (ÁLBUM, LINK OU PRATELEIRA).
   SEM NENHUM DELES, VAI PARA A HOME.
    */
    private fun getArgs() {
        when {
            // Keys are lower-cased with Locale.ROOT, so "ALBUM_ID" becomes "album_id" on any
            // device locale. The value goes through toString().toInt(), so a non-numeric extra
            // throws NumberFormatException.
            intent.extras?.get("ALBUM_ID".toLowerCase(Locale.ROOT)) != null -> navigateToRoute(
                albumId = intent.extras?.get("ALBUM_ID".toLowerCase(Locale.ROOT)).toString().toInt()
            )

            intent.extras?.get("LINK".toLowerCase(Locale.ROOT)) != null -> navigateToHome(
                intent.extras?.get("LINK".toLowerCase(Locale.ROOT)).toString()
            )

            // A shelf is used only when neither an album nor a link extra is present.
            intent.extras?.get(MainActivity.SHELF_ID.toLowerCase(Locale.ROOT)) != null -> navigateToRoute(
                shelfId = intent.extras?.get(MainActivity.SHELF_ID.toLowerCase(Locale.ROOT)).toString().toInt()
            )
            else -> navigateToHome()
        }
    }

    companion object {
        /**
         * The returned intent carries no extras, so a launch through it alone reaches the else
         * branch and goes home.
         */
        fun callingIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)
    }


}

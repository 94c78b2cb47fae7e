/*
 * Routes the app at launch. onCreate builds a RoutePresenter, attaches this activity as its view
 * and hands it the stored first-use flag and access token. The presenter answers through one of
 * onFirstAppOpen, onUserSessionNotExists or onUserSessionExists, and each of these opens login or
 * home. onDestroy detaches the presenter so that later calls reach no view.
 */
package br.com.evbevio.route

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.getToken
import br.com.evbevio.util.isFirstUse
import br.com.evbevio.util.navigation.navigateToHome
import br.com.evbevio.util.navigation.navigateToLogin
import br.com.evbevio.util.saveFirstUse

class RouteActivity : BaseActivity(), RouteContract.View {

    var presenter: RouteContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initControls()
    }

    override fun initControls() {
        // The presenter must be attached before checkAppSettings, because it calls back through a
        // nullable view and an unattached presenter drops the result.
        presenter = RoutePresenter()
        presenter?.onViewAttached(view = this)
        presenter?.checkAppSettings(isFirstUse = isFirstUse(), accessToken = getToken())
    }

    // Opens home with the link, shelf or album passed in the extras
    private fun getArgs() {
        // Bundle.getInt yields 0 for a missing key, so 0 here means no album was passed; a shelf
        // id of 0 then falls back to the link.
        if (intent.extras?.getInt("ALBUM_ID") == 0) {
            if (intent.extras?.getInt(MainActivity.SHELF_ID) == 0)
                navigateToHome(link = intent.extras?.getString("LINK"), albumId = 0)
            else
                navigateToHome(shelfId = intent.extras?.getInt(MainActivity.SHELF_ID))
        } else {
            navigateToHome(link = "", albumId = intent.extras?.getInt("ALBUM_ID"))

        }
    }

    override fun onError() {
        navigateToAuthentication()
    }

    override fun onUserSessionExists() {
        getArgs()
    }

    override fun onUserSessionNotExists() {
        navigateToLogin()
    }

    override fun onFirstAppOpen() {
        // Saving the flag first makes the next launch skip this branch and check the session
        // instead.
        saveFirstUse()
        navigateToLogin()
        finish()
    }

    private fun navigateToAuthentication() {
        navigateToLogin()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    companion object {
        fun callingIntent(context: Context, link: String? = "", albumId: Int? = 0): Intent {
            return Intent(context, RouteActivity::class.java)

        }
    }

}

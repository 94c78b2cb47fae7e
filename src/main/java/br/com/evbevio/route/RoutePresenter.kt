/*
 * Picks the launch route from the first-use flag and then the token, and reports it to the view
 * held since onViewAttached; after onViewDestroy every callback is dropped.
 */
package br.com.evbevio.route

class RoutePresenter : RouteContract.Presenter {

    private var view: RouteContract.View? = null

    override fun checkAppSettings(isFirstUse: Boolean, accessToken: String?) {
        if (isFirstUse) view?.onFirstAppOpen() else checkExistentUserSession(accessToken = accessToken)
    }

    private fun checkExistentUserSession(accessToken: String?) {
        // A null token and an empty token both count as no session.
        if (accessToken.isNullOrEmpty()) view?.onUserSessionNotExists() else view?.onUserSessionExists()
    }

    override fun onViewAttached(view: RouteContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        view = null
    }
}

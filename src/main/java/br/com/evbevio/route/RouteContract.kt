/*
 * Contract for launch routing: the presenter takes the first-use flag and a possibly null token
 * and answers through one of the three view callbacks.
 */
package br.com.evbevio.route

import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface RouteContract {

    interface View: BaseView {
        fun onUserSessionExists()
        fun onUserSessionNotExists()
        fun onFirstAppOpen()
    }

    interface Presenter: BasePresenter<View> {
        fun checkAppSettings(isFirstUse: Boolean, accessToken: String?)
    }
}

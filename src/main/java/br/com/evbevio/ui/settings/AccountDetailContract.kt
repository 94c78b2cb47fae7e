/*
 * Declares the contract between the account detail screen and its presenter: the presenter fetches
 * the user detail, and the view toggles a skeleton and receives the result.
 */
package br.com.evbevio.ui.settings

import br.com.evbevio.model.UserDataResponse
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface AccountDetailContract {

    interface View: BaseView {

        fun getUserDetailSuccess(userDataResponse: UserDataResponse)

        fun showSkeleton()

        fun hideSkeleton()

    }

    interface Presenter: BasePresenter<View> {
        fun getUserDetail()
    }
}

/*
 * Declares the two sides of the password-reset screen: the presenter sends the reset request and
 * checks the email, and the view receives the success, not-found and email-validity outcomes.
 */
package br.com.evbevio.ui.user.login

import br.com.evbevio.model.request.ResetRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface ResetPasswordContract {
    interface Presenter : BasePresenter<View> {
        fun doReset(resetRequest: ResetRequest)
        fun checkEmailIsValid(email: String)
    }

    interface View : BaseView {
        fun onResetSuccess(userResponse: UserResponse)
        fun onEmailNotExists()
        fun onEmailInvalid()
        fun onEmailIsValid()
    }
}

/*
 * Defines both sides of the sign-up screen's presenter pattern. The view receives a valid/invalid
 * callback pair for each form field, plus success and error callbacks for registration. The
 * presenter exposes one check per field and a register call. Results reach the view through the
 * view attached via BasePresenter rather than as return values. The two password checks are the
 * exception, since they also return a Boolean.
 */
package br.com.evbevio.ui.user.signup

import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.model.request.UserErrorResponse
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface NewSignUpContract {

    interface View : BaseView {
        fun onNameIsValid()
        fun onNameIsInvalid()

        fun onCPFIsValid()
        fun onCPFIsInvalid()

        fun onEmailIsValid()
        fun onEmailInvalid()

        fun onPhoneNumberIsValid()
        fun onPhoneNumberIsInvalid()

        fun onPasswordIsValid()
        fun onPasswordIsInValid()

        fun onConfirmPasswordIsValid()
        fun onConfirmPasswordInvalid()

        fun onSignUpSuccess(userResponse: UserResponse)
        fun onSignUpError(userResponseError: UserErrorResponse)
    }

    interface Presenter : BasePresenter<View> {
        fun checkNameIsValid(name: String): Unit
        fun checkCPFIsValid(cpf: String)
        fun checkEmailIsValid(email: String)
        fun checkPhoneNumberIsValid(phoneNumber: String)
        /**
         * In NewSignUpPresenter this is true when the passwords differ, so it flags an error
         * rather than success.
         */
        fun checkIfPasswordsMatch(password: String, confirmPassword: String): Boolean
        /**
         * In NewSignUpPresenter this is true when the password itself fails validation.
         */
        fun checkPasswordIsValid(password: String, confirmPassword: String): Boolean
        fun doRegister(signUpRequest: SignUpRequest)
    }
}

package br.com.evbevio.ui.user.login

import br.com.evbevio.model.request.LoginRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface NewLoginContract {

    /**
     * The activity ignores the Boolean from checkPasswordIsValid. It reads validity from the error
     * views that the View callbacks toggle.
     */
    interface Presenter : BasePresenter<View> {
        /**
         * Faz o login
         */
        fun doLogin(loginRequest: LoginRequest)

        /**
         * Checa se os campos da senha sao validos
         */
        fun checkPasswordIsValid(password: String, confirmPassword: String): Boolean

        /**
         * Checa se o campo do email é valido
         */
        fun checkEmailIsValid(email: String)
    }

    /**
     * The activity hides its button while a login is pending. It shows it again only in
     * onLoginSuccess, onEmailNotExists, onPasswordWrong and onError, so each doLogin should end in
     * one of these.
     */
    interface View : BaseView {

        /**
         * Trata login com sucesso
         */
        fun onLoginSuccess(userResponse: UserResponse)

        /**
         * Trata login quando o email não existe
         */
        fun onEmailNotExists()

        /**
         * Trata login quando a senha esta incorreta
         */
        fun onPasswordWrong()

        /**
         * Trata email invalido
         */
        fun onEmailInvalid()

        /**
         * Trata email valido
         */
        fun onEmailIsValid()

        /**
         * Trata senha valida
         */
        fun onPasswordIsValid()

        /**
         * Trata senha invalida
         */
        fun onPasswordIsInValid()
    }
}

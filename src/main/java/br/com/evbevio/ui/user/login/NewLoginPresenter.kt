/*
 * Drives the login screen: it sends credentials through the REST client and checks the email and
 * password fields, reporting each outcome to an attached view. The view must be attached with
 * onViewAttached for results to reach it; after onViewDestroy clears it, the null-safe calls drop
 * every callback. Network work runs on the IO scheduler and results come back on the Android main
 * thread.
 */
package br.com.evbevio.ui.user.login

import br.com.evbevio.model.request.LoginRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.network.RestClient
import br.com.evbevio.validator.isValidEmail
import br.com.evbevio.validator.isValidPassword

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class NewLoginPresenter : NewLoginContract.Presenter {
    /**
     * Holds the outcome of whichever field check ran last, since checkEmailIsValid and
     * checkPasswordIsValid both overwrite it.
     */
    var hasFieldError = false
    private var view: NewLoginContract.View? = null

    override fun onViewAttached(view: NewLoginContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }

    override fun doLogin(loginRequest: LoginRequest) {
        RestClient.restClientInstance()
                .login(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<UserResponse>> {
                    override fun onSuccess(listResponse: Response<UserResponse>) {
                        // A 2xx status with a body goes to onLoginSuccess, while a 2xx status with
                        // no body is reported as a generic error.
                        if (listResponse.isSuccessful) {
                            listResponse.body()?.let {
                                view?.onLoginSuccess(it)
                            } ?: run {
                                view?.onError()
                            }

                        } else {

                            // Non-2xx codes are mapped here: 403 becomes a wrong password and 404
                            // a missing email. Each return leaves onSuccess so only one view
                            // callback fires, and any other code, such as 500, falls through to
                            // onError.
                            if (listResponse.code() == 403) {
                                view?.onPasswordWrong()
                                return
                            }

                            if (listResponse.code() == 404) {
                                view?.onEmailNotExists()
                                return
                            }

                            view?.onError()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                         view?.onError()
                    }
                })
    }

    override fun checkEmailIsValid(email: String) {
        val isValidEmail = email.isValidEmail()
        if (isValidEmail) {
            view?.onEmailIsValid()
            hasFieldError = false
        } else {
            view?.onEmailInvalid()
            hasFieldError = true
        }
    }

    /**
     * Returns true when the password fails isValidPassword, so the result means a field error is
     * present, matching hasFieldError.
     */
    override fun checkPasswordIsValid(password: String, confirmPassword: String): Boolean {
         return if (password.isValidPassword()) {
            view?.onPasswordIsValid()
             hasFieldError = false
             false
        } else {
            view?.onPasswordIsInValid()
            hasFieldError = true
            true
        }
    }
}

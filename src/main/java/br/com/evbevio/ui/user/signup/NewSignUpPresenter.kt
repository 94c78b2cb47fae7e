/*
 * Validates each sign-up field with String extension validators, sends the outcome to the attached
 * view and records it in hasFieldError. It also submits the registration request over the network.
 * onViewAttached sets the view and onViewDestroy clears it. Every callback goes through the
 * nullable view, so results that arrive after detachment are dropped. Registration runs on the io
 * scheduler and delivers on the main thread. It maps a successful body, a 404, a parseable error
 * body and a failure to separate view callbacks.
 */
package br.com.evbevio.ui.user.signup

import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.model.request.UserErrorResponse
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.network.RestClient
import br.com.evbevio.validator.doPassowrodsMatch
import br.com.evbevio.validator.isCPFValid
import br.com.evbevio.validator.isValidEmail
import br.com.evbevio.validator.isValidName
import br.com.evbevio.validator.isValidPassword
import br.com.evbevio.validator.isValidPhoneNumber

import com.google.gson.Gson
import com.google.gson.JsonParseException

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class NewSignUpPresenter : NewSignUpContract.Presenter {

    /**
     * Every check overwrites this, so it reflects only the most recent field. For example, an
     * invalid name followed by a valid email leaves it false.
     */
    var hasFieldError: Boolean = false
    private var view: NewSignUpContract.View? = null

    override fun checkNameIsValid(name: String) {
        if (name.isValidName()) {
            view?.onNameIsValid()
            hasFieldError = false
        } else {
            view?.onNameIsInvalid()
            hasFieldError = true
        }
    }

    override fun checkCPFIsValid(cpf: String) {
        if (cpf.isCPFValid()) {
            view?.onCPFIsValid()
            hasFieldError = false
        } else {
            view?.onCPFIsInvalid()
            hasFieldError = true
        }
    }

    override fun checkEmailIsValid(email: String) {
        if (email.isValidEmail()) {
            view?.onEmailIsValid()
            hasFieldError = false
        } else {
            view?.onEmailInvalid()
            hasFieldError = true
        }
    }

    override fun checkPhoneNumberIsValid(phoneNumber: String) {
        if (phoneNumber.isValidPhoneNumber()) {
            view?.onPhoneNumberIsValid()
            hasFieldError = false
        } else {
            view?.onPhoneNumberIsInvalid()
            hasFieldError = true
        }
    }

    /**
     * Returns true when the two passwords differ, which is the opposite sense of
     * doPassowrodsMatch.
     */
    override fun checkIfPasswordsMatch(password: String, confirmPassword: String): Boolean {
        var validatePassword = false
        if (password.doPassowrodsMatch(confirmPassword)) {
            view?.onConfirmPasswordIsValid()
            hasFieldError = false
        } else {
            view?.onConfirmPasswordInvalid()
            hasFieldError = true
            validatePassword = true
        }
        return validatePassword
    }

    /**
     * Returns true when the password fails validation. The match check runs only once the
     * confirmation has text, so typing the first password does not flag an empty confirmation. Its
     * return value is discarded, but it still updates the view and overwrites the hasFieldError
     * set just before.
     */
    override fun checkPasswordIsValid(password: String,
                                      confirmPassword: String): Boolean {
        var validatePassword = true
        if (password.isValidPassword()) {
            view?.onPasswordIsValid()
            hasFieldError = false
            if (confirmPassword.isNotEmpty()) {
                checkIfPasswordsMatch(password, confirmPassword)
            }
            validatePassword = false
        } else {
            view?.onPasswordIsInValid()
            hasFieldError = true
        }

        return validatePassword
    }

    override fun doRegister(signUpRequest: SignUpRequest) {
        RestClient.restClientInstance().register(signUpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<UserResponse>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(listResponse: Response<UserResponse>) {
                        // A 2xx response with no body is still reported to the view as a generic
                        // error.
                        if (listResponse.isSuccessful) {
                            val response = listResponse.body()
                            if (response != null) {
                                view?.onSignUpSuccess(response)
                            } else {
                                view?.onError()
                            }
                        } else {
                            // A 404 gets the generic error without reading the error body.
                            if (listResponse.code() == 404) {
                                view?.onError()
                            } else if (view != null) {
                                // errorBody() is consumed here, so it can only be read once. A body
                                // that is empty or not the flags' JSON gets the generic error.
                                val userResponseError = try {
                                    Gson().fromJson(listResponse.errorBody()?.string(), UserErrorResponse::class.java)
                                } catch (e: JsonParseException) {
                                    null
                                }
                                // Field errors are shown only when the parsed response has data.
                                // Anything else falls back to onError, including the null that
                                // Gson returns for a null body string.
                                if (userResponseError?.data != null) view?.onSignUpError(userResponseError) else view?.onError()
                            }
                        }
                    }

                    // Network and conversion failures arrive here, as opposed to HTTP error codes,
                    // which go to onSuccess.
                    override fun onError(e: Throwable) {
                        view?.onError()
                    }
                })
    }

    override fun onViewAttached(view: NewSignUpContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }
}

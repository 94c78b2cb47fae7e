/*
 * Performs the password-reset request and the email validation for the reset screen, passing each
 * result to the attached view. The request runs on the IO scheduler and its result is delivered on
 * the main thread. Once onViewDestroy clears the view, results are dropped.
 */
package br.com.evbevio.ui.user.login

import br.com.evbevio.model.request.ResetRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.network.RestClient
import br.com.evbevio.validator.isValidEmail

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ResetPasswordPresenter : ResetPasswordContract.Presenter {

    /**
     * Set by checkEmailIsValid: true when the email fails validation and false when it passes.
     */
    var hasFieldError = false
    private var view: ResetPasswordContract.View? = null

    override fun onViewAttached(view: ResetPasswordContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }

    override fun doReset(resetRequest: ResetRequest) {
        RestClient.restClientInstance()
                .reset(resetRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<UserResponse>> {
                    override fun onSuccess(listResponse: Response<UserResponse>) {
                        // A 2xx with a body reports success. A 2xx with no body, any non-2xx code
                        // other than 404, and any thrown error all go to onError.
                        if (listResponse.isSuccessful) {
                            listResponse.body()?.let {
                                view?.onResetSuccess(it)
                            } ?: run {
                                view?.onError()
                            }

                        } else {

                            // A 404 means the address is unknown; returning here stops the generic
                            // onError below from also firing.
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
}

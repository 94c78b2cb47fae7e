/*
 * Fetches the user detail through RestClient and reports the outcome to the attached view. The
 * request runs on the io scheduler and delivers its result on the Android main thread. The view is
 * held only between onViewAttached and onViewDestroy, and every callback uses a safe call, so
 * nothing happens after the view is detached.
 */
package br.com.evbevio.ui.settings

import br.com.evbevio.model.UserDataResponse
import br.com.evbevio.network.RestClient

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class AccountDetailPresenter : AccountDetailContract.Presenter {

    var view: AccountDetailContract.View? = null

    override fun onViewAttached(view: AccountDetailContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        view = null
    }

    override fun getUserDetail() {
        view?.showSkeleton()
        RestClient.restClientInstance().getUserDetail()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                SingleObserver<Response<UserDataResponse>> {

                override fun onSuccess(listResponse: Response<UserDataResponse>) {
                    view?.hideSkeleton()
                    // A 2xx response with a null body only hides the skeleton; a non-2xx status
                    // goes to onError, the same as a thrown error.
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.getUserDetailSuccess(it)
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }
}

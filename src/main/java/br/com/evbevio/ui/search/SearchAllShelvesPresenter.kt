/*
 * Searches shelves by title only. The skeleton is shown first, the request runs on the io
 * scheduler, and the result comes back on the main thread. There, empty data maps to
 * searchNotFound, a failed status or thrown error to onError, and a non-empty body to
 * searchShelves.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SearchAllShelvesPresenter : SearchContract.SearchAllShelvesPresenter {

    private var view: SearchContract.SearchAllShelvesView? = null

    override fun onViewAttached(view: SearchContract.SearchAllShelvesView) {
        this.view = view
    }

    /**
     * Unlike the other search presenters, this one takes a nullable text, matching the String? in
     * SearchContract.SearchAllShelvesPresenter.
     */
    override fun doSearchShelves(textSearch: String?, perPage: Int) {
        view?.showSkeleton()
        RestClient.restClientInstance().searchShelves("(title[icontains]:'${textSearch?.filterText()}')", perPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<SearchCollectionShelves>> {
                override fun onSuccess(@NonNull listResponse: Response<SearchCollectionShelves>) {
                    // The skeleton is hidden before the status check, so the failed-status branch
                    // below does not need to hide it again.
                    view?.hideSkeleton()
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            if(it.data.isEmpty()){
                                view?.searchNotFound()
                            } else {
                                view?.searchShelves(it)
                            }
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(@NonNull e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }

                override fun onSubscribe(@NonNull d: Disposable) {}
            })
    }

    override fun onViewDestroy() {
        // After this, late callbacks reach no view, because every call on it goes through a safe
        // call.
        view = null
    }

}

/*
 * Runs one album search per call. It shows the skeleton, then sends a filter that matches the
 * filtered text against both title and description, and hands the result to the attached view on
 * the main thread. A successful response with no data becomes searchNotFound, while a failed
 * status or a thrown error becomes onError. Every path hides the skeleton first.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SearchAllAlbumsPresenter : SearchContract.SearchAllAlbumsPresenter {

    private var view: SearchContract.SearchAllAlbumsView? = null

    override fun onViewAttached(view: SearchContract.SearchAllAlbumsView) {
        this.view = view
    }

    override fun doSearchAlbums(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        RestClient.restClientInstance()
            .searchAlbums("(title[icontains]:'${textSearch.filterText()}', description[icontains]:'${textSearch.filterText()}')", perPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<SearchCollectionAlbums>> {
                override fun onSuccess(@NonNull listResponse: Response<SearchCollectionAlbums>) {
                    view?.hideSkeleton()
                    if (listResponse.isSuccessful) {
                        // A successful status with a null body hides the skeleton and then sends
                        // the view no other callback.
                        listResponse.body()?.let {
                            if(it.data.isEmpty()){
                                view?.searchNotFound()
                            } else {
                                view?.searchAlbums(it)
                            }
                        }
                    } else {
                        view?.hideSkeleton()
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
        // Once the view is detached, any response that arrives later is dropped by the safe calls
        // instead of reaching a destroyed view.
        view = null
    }

}

/*
 * Searches tracks by title. The skeleton is shown and the request runs on the io scheduler. On the
 * main thread the response goes to searchTracks for non-empty data, searchNotFound for empty data,
 * and onError for a failed status or a thrown error.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SearchAllTracksPresenter : SearchContract.SearchAllTracksPresenter {

    private var view: SearchContract.SearchAllTracksView? = null

    override fun onViewAttached(view: SearchContract.SearchAllTracksView) {
        this.view = view
    }

    override fun doSearchTracks(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        RestClient.restClientInstance().searchTracks("(title[icontains]:'${textSearch.filterText()}')", perPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<SearchCollectionTracks>> {
                override fun onSuccess(@NonNull listResponse: Response<SearchCollectionTracks>) {
                    view?.hideSkeleton()
                    if (listResponse.isSuccessful) {
                        // A successful response whose body is null skips this let, leaving the
                        // view with the skeleton hidden and no other callback.
                        listResponse.body()?.let {
                            if(it.data.isEmpty()){
                                view?.searchNotFound()
                            } else {
                                view?.searchTracks(it)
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

                // The Disposable is not stored, so the only link between this request and the
                // screen's lifetime is the view being nulled in onViewDestroy.
                override fun onSubscribe(@NonNull d: Disposable) {}
            })
    }

    override fun onViewDestroy() {
        view = null
    }

}

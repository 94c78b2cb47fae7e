/*
 * Backs the teacher search screen with two separate requests. doSearchTeachers matches the
 * trimmed, filtered text against teacher names and drives the skeleton. doSearchAlbumsByTeachers
 * fetches the albums for one teacher id and never touches the skeleton. Both deliver on the main
 * thread to the same attached view and share its searchNotFound and onError callbacks, so those
 * callbacks do not say which request produced them.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SearchAllTeachersPresenter : SearchContract.SearchAllTeachersPresenter {

    private var view: SearchContract.SearchAllTeachersView? = null

    override fun onViewAttached(view: SearchContract.SearchAllTeachersView) {
        this.view = view
    }

    override fun doSearchTeachers(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        RestClient.restClientInstance().searchTeachers(
            "(name[icontains]:'${textSearch.trim().filterText()}')", perPage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<SearchCollectionTeachers>> {
                override fun onSuccess(@NonNull listResponse: Response<SearchCollectionTeachers>) {
                    view?.hideSkeleton()
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            if(it.data.isEmpty()){
                                view?.searchNotFound()
                            } else {
                                view?.searchTeachersSuccess(it)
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

    override fun doSearchAlbumsByTeachers(idTeacher: Int) {
        // No skeleton is shown or hidden on any path of this request, so any loading state for it
        // is left to the view.
        RestClient.restClientInstance().searchAlbumsByTeachers(idTeacher)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<AlbumsByTeacher>> {
                override fun onSuccess(@NonNull listResponse: Response<AlbumsByTeacher>) {
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            // An empty album list for the teacher reports searchNotFound, the same
                            // callback used when no teacher matches the name.
                            if(it.data.isEmpty()){
                                view?.searchNotFound()
                            } else {
                                view?.searchAlbumsByTeachersSuccess(it)
                            }
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(@NonNull e: Throwable) {
                    view?.onError()
                }

                override fun onSubscribe(@NonNull d: Disposable) {}
            })
    }

    override fun onViewDestroy() {
        // Clearing the view here also silences a pending albums-by-teacher result.
        view = null
    }

}

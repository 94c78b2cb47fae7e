package br.com.evbevio.player

import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface TrackContract {

    interface View: BaseView{
        fun getTrackError()
    }
    interface Presenter : BasePresenter<View> {
        /**
         * With a null listener a resolved URL is dropped; failures go to the attached view and to
         * the listener.
         */
        fun getTrackUrl(trackUrlRequest: TrackUrlRequest, listener: TrackDownloadUrlListener? = null)
    }

    interface TrackDownloadUrlListener{
        fun onSuccess(url: String)
        fun onError()
    }
}

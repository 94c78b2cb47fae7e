/*
 * Shows one album's tracks and drives playback, offline listen and favorite reports, and downloads
 * for that album. initControls attaches an AlbumDetailPresenter and a TrackPresenter and takes the
 * shared DownloadHelper. Album results land in populateView, which builds the flat tracks list
 * that every later index, progress count and player call relies on. Listen and favorite reports go
 * to the presenter when online and otherwise into local tables; internetObserver replays these on
 * reconnect and the success callbacks delete them. Helper callbacks redraw the header switch, the
 * progress bar and the adapter rows.
 */
package br.com.evbevio.ui.album

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.AlbumDetailAdapter
import br.com.evbevio.adapters.TrackAdapter
import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Album
import br.com.evbevio.model.Section
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.FavoritesLikeEntity
import br.com.evbevio.persistence.entity.TrackHeardEntity
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.player.TrackContract
import br.com.evbevio.player.TrackPresenter
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.ErrorFragment
import br.com.evbevio.util.ACESSOU_DETALHE_ALBUM
import br.com.evbevio.util.BAIXOU_FAIXA
import br.com.evbevio.util.checkIsDownloaded
import br.com.evbevio.util.deleteFile
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getPathToTrack
import br.com.evbevio.util.getTitleTwoColors
import br.com.evbevio.util.logEventWithParams
import br.com.evbevio.util.showToast
import br.com.evbevio.util.downloadhelper.ChangeTrackDownloadedStatus
import br.com.evbevio.util.downloadhelper.DownloadHelper
import br.com.evbevio.util.downloadhelper.DownloadHelperSingleton
import br.com.evbevio.util.downloadhelper.DownloadStatus
import br.com.evbevio.util.downloadhelper.TrackDownloadStatusUpdateListener
import br.com.evbevio.util.extensions.setTextFromHTML

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.squareup.picasso.Picasso

import org.jetbrains.anko.doAsync

import pub.devrel.easypermissions.EasyPermissions

import unnamed.NetworkLiveData

/**
 * Queues a listen report in the local track-heard table on a background thread;
 * getTracksHeardToResend reads these rows back and trackHeardSuccess deletes them by track id.
 */
fun Context.saveTrackHeardToSend(trackHeardRequest: TrackHeardRequest) {
    doAsync {
        DataBaseClient.dataBase().trackHeardDao()
            .insert(
                TrackHeardEntity(
                    trackHeardRequest.trackId,
                    trackHeardRequest.album_id,
                    trackHeardRequest.heard
                )
            )

    }
}

/**
 * Acts as the view for both presenters, the click target for the track adapter, the retry target
 * for the error screen and the listener for the DownloadHelper's status and completion events.
 */
class AlbumDetailFragment : BaseFragment(), AlbumDetailContract.View,
    TrackAdapter.OnItemClickListener, TrackContract.TrackDownloadUrlListener,
    ErrorFragment.OnErrorListener, TrackContract.View, EasyPermissions.PermissionCallbacks,
    ChangeTrackDownloadedStatus, TrackDownloadStatusUpdateListener {


    companion object {

        const val ALBUM_ID = "ALBUM_ID"
        private const val TRACK = "TRACK"

        /**
         * The optional track is stored as a Serializable argument; when present,
         * executeSelectedTrack plays it once the album has loaded.
         */
        @JvmStatic
        fun newInstance(albumId: Int, track: Track? = null): AlbumDetailFragment {
            val fragment = AlbumDetailFragment()
            val bundle = Bundle()
            bundle.putInt(ALBUM_ID, albumId)
            bundle.putSerializable(TRACK, track)
            fragment.arguments = bundle
            return fragment
        }

        const val REQUEST_CODE_STORAGE = 123
    }

    /**
     * The selected track: it is set from the arguments, then replaced by the matching instance
     * from tracks, and changed again on every click.
     */
    private var track: Track? = null
    /**
     * Stays 0 until onCreate reads the arguments; every presenter, database, download path and
     * queue check uses it.
     */
    var albumId: Int = 0
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var trackPresenter: TrackPresenter? = null

    var adapterAlbum: AlbumDetailAdapter? = null
    /**
     * All tracks of all sections in section order, filled by addTracks; its indexes are the
     * positions handed to the player and shown as download progress.
     */
    var tracks: MutableList<Track> = mutableListOf()
    var mainActivity: MainActivity? = null
    private var album: Album? = null
    var presenter: AlbumDetailPresenter? = null
    var album_recycler: RecyclerView? = null

    /**
     * Set after a resend pass while online and cleared when the connection drops, so each
     * reconnect replays the offline queue once.
     */
    var synchronizedTrackHeardFavorite: Boolean = false
    internal var downloadHelper: DownloadHelper? = null
    /**
     * When false, removeDownload also clears the downloaded flag on the matching entries of
     * tracks; alertRemoveDownloadAlbum sets it to false and updateTrackRemovedOffline sets it to
     * true.
     */
    var removeTrackSingle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the album id and, if one was passed, the track to open; missing arguments leave
        // albumId at 0.
        arguments?.let { args ->
            albumId = args.getInt(ALBUM_ID)
            (args.getSerializable(TRACK))?.let {
                track = (it as Track)
            }
        }
    }

    /**
     * Watches connectivity for as long as this fragment's lifecycle is active.
     */
    private fun internetObserver() {
        NetworkLiveData.observe(
            this,
            Observer { isConnected ->
                // once back online, resend the favorites and heard tracks saved while offline
                if (isConnected == false) synchronizedTrackHeardFavorite = false
                // isConnected is a nullable Boolean, hence the comparisons with true and false;
                // the flag stops a second replay while the connection stays up.
                if (isConnected == true && !synchronizedTrackHeardFavorite) {
                    synchronizedTrackHeardFavorite = true
                    // Both replays read the database, so they run on a background thread,
                    // favorites first.
                    doAsync {
                        getFavoritesTrackToResend()
                        getTracksHeardToResend()
                    }
                }
            }
        )
    }

    /**
     * Replays each stored favorite row as a like or a dislike according to its saved flag; rows
     * stay stored until favoritesSuccess deletes them. It must run off the main thread because it
     * queries the database.
     */
    internal fun getFavoritesTrackToResend() {

        val listFavorites = DataBaseClient.dataBase().favoritesLikeDao().getAll()

        if (listFavorites.isNotEmpty()) {

            for (favoritesLocal in listFavorites) {

                when (favoritesLocal.favorite) {
                    true -> {
                        this.presenter?.favoritesLike(favoritesLocal.toFavoritesLikeRequest())
                    }
                    false -> {
                        this.presenter?.favoritesDislike(favoritesLocal.toFavoritesLikeRequest())
                    }
                }
            }

        }
    }

    /**
     * Replays each stored listen row through the presenter; a row is deleted only when
     * trackHeardSuccess comes back for its track id, and an error stores it again.
     */
    internal fun getTracksHeardToResend() {

        val listHeard = DataBaseClient.dataBase().trackHeardDao().getAll()

        if (listHeard.isNotEmpty()) {
            for (heard in listHeard) {

                this.presenter?.trackHeard(heard.toTrackRequest())

            }
        }
    }

    /**
     * Forwards a track change to the adapter; does nothing before an adapter is set.
     */
    fun refreshTrackList(track: Track) {
        album_recycler?.adapter?.let {
            (it as AlbumDetailAdapter).refreshTrackList(track)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The connectivity observer is registered before initControls starts the album load.
        internetObserver()

        initControls()

    }

    override fun hideSkeleton() {
        this.skeletonScreen?.hide()
    }

    /**
     * Swaps the album layout for the unavailable layout, whose back button returns through the
     * activity.
     */
    override fun albumUnavailable() {
        hideSkeleton()

        requireView().findViewById<ConstraintLayout>(R.id.viewAlbum).visibility = View.GONE

        requireView().findViewById<View>(R.id.fragment_album_unavailable).visibility =
            View.VISIBLE

        requireView().findViewById<ImageView>(R.id.backUnavailable).setOnClickListener {
            this.mainActivity?.onBackPressed()
        }
    }

    override fun showSkeleton() {

        // Skips binding when the fragment is not attached.
        if (isAdded) {
            skeletonScreen =
                Skeleton.bind(requireView().findViewById<ConstraintLayout>(R.id.rootView))
                    .color(R.color.white_80)
                    .load(R.layout.skeleton_album_detail)
                    .show()
        }

    }

    /**
     * Sets up the presenters and the download helper; both presenters are attached before
     * getAlbumsDetail so that their callbacks reach this view.
     */
    override fun initControls() {

        requireView().findViewById<ConstraintLayout>(R.id.viewAlbum).visibility = View.VISIBLE
        // The cast requires the host activity to be MainActivity, which supplies the player
        // presenter and the toolbar and status bar calls.
        this.mainActivity = activity as MainActivity
        onErrorListener = this
        album_recycler = view?.findViewById(R.id.album_recycler)

        this.trackPresenter = TrackPresenter()
        trackPresenter?.onViewAttached(this)

        presenter = AlbumDetailPresenter()
        presenter?.onViewAttached(this)

        presenter?.getAlbumsDetail(albumId)

        configureToolbar()

        // The helper is a shared instance that receives both presenters and this fragment as its
        // two listeners; onDetach clears those listener fields again.
        this.downloadHelper = DownloadHelperSingleton.getInstance(
            this.trackPresenter,
            this.presenter,
            this,
            this
        )

    }

    /**
     * Picks the download header state from the tracks' downloaded flags and the helper's queue. An
     * album download under way for this album shows its 1-based position. An album download of
     * this album queued behind another album's download shows position 1. Single-track cases go to
     * setProgressSingleTrack. Otherwise, all tracks downloaded gives the downloaded view, and any
     * missing track gives the download offer.
     */
    private fun defineStatusView() {

        album?.downloaded = true

        val defaultDowloaded = mutableListOf<Track>()

        tracks.map { track ->
            if (track.dowloaded) {
                defaultDowloaded.add(track)
            }
        }

        var isCurrentAlbum = false
        var needMore = false


        // isCurrentAlbum means an album download of this album is queued; needMore means some
        // single-track download is queued, whatever its album.
        this.downloadHelper?.tracks?.forEach { download ->
            if (download.albumId == albumId && download.isAlbumDownload) {

                isCurrentAlbum = true

            } else if (!download.isAlbumDownload) {
                needMore = true
            }
        }

        if (this.downloadHelper?.downloadStatus == DownloadStatus.downloading &&
            (this.downloadHelper?.currentDownloadingTrack?.albumId == albumId || isCurrentAlbum)
        ) {

            if (this.downloadHelper?.currentDownloadingTrack?.isAlbumDownload == true) {

                // position counts from 1, so a current track at index 2 shows as 3.
                var position = 0
                tracks.map { track ->
                    position++
                    if (track.id == this.downloadHelper?.currentDownloadingTrack?.trackId) {
                        track.dowloadedInProgress = true
                        setViewAlbumDownloading(position.toString())
                    }
                }

                if (isCurrentAlbum && this.downloadHelper?.currentDownloadingTrack?.albumId != albumId &&
                    (this.downloadHelper?.currentDownloadingTrack?.isAlbumDownload == true)
                ) {

                    // Needs a non-empty tracks list, because first() throws on an empty one.
                    tracks.first().dowloadedInProgress = true
                    adapterAlbum?.setDownloading(tracks.first().id, downloadAlbum = true)
                    setViewAlbumDownloading("1")
                }
                // An album download ends the check here; a current single-track download falls
                // through to the checks below.
                return
            }

        }

        if (this.downloadHelper?.downloadStatus == DownloadStatus.downloading &&
            (this.downloadHelper?.currentDownloadingTrack?.albumId == albumId || needMore)
        ) {
            setProgressSingleTrack()
            return
        }

        if (this.downloadHelper?.currentDownloadingTrack == null ||
            this.downloadHelper?.currentDownloadingTrack?.isAlbumDownload == true
        ) {

            // With 4 of 4 tracks flagged, the downloaded view shows; with 3 of 4, the download
            // offer shows. An empty album counts as fully downloaded.
            if (defaultDowloaded.size == tracks.size) {

                setViewAlbumDownloaded()

            } else {

                setViewDoDownloadAlbum()

            }

        } else {
            setProgressSingleTrack()
        }
    }

    /**
     * For each queued download of this album, posts a main-thread step that flags the track as in
     * progress and shows it at 0 progress in single-track mode; it also sets the adapter's
     * album-in-progress flag.
     */
    private fun setProgressSingleTrack() {
        this.downloadHelper?.tracks?.forEach { download ->
            if (download.albumId == albumId) {
                requireActivity().runOnUiThread(
                    Runnable {

                        tracks.map { track ->
                            if (track.id == download.trackId) {

                                track.dowloadedInProgress = true

                            }
                        }

                        adapterAlbum?.setDownloading(
                            download.trackId,
                            0f,
                            false
                        )
                        adapterAlbum?.downloadAlbumInProgress = true
                    }

                )
            }
        }
    }

    /**
     * Shows album progress for a 1-based position string, which is parsed back with toInt for the
     * bar: "3" with 10 tracks gives 3 de 10 and a bar at 3 of 10. It then highlights the current
     * download row through onDownloadStatusUpdate.
     */
    private fun setViewAlbumDownloading(position: String) {
        if (isAdded) {
            requireActivity().runOnUiThread {

                requireView().findViewById<SwitchCompat>(R.id.switchDownload).contentDescription =
                    getString(R.string.downloadedAlbumToggle)

                requireView().findViewById<SwitchCompat>(R.id.switchDownload).isChecked = true
                requireView().findViewById<TextView>(R.id.text_view_downloading).setTextFromHTML(
                    getTitleTwoColors(
                        getString(R.string.downloading),
                        position + " de " + tracks.size
                    )
                )
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progress).max = tracks.size
                requireView().findViewById<ProgressBar>(R.id.progress).progress = position.toInt()

                this.onDownloadStatusUpdate()

                adapterAlbum?.downloadAlbumInProgress = true
            }
        }
    }

    /**
     * Besides updating the header, stores the album as downloaded through updateAlbum; the text
     * ends with the track count in brackets.
     */
    private fun setViewAlbumDownloaded() {
        if (isAdded) {
            requireActivity().runOnUiThread {

                requireView().findViewById<SwitchCompat>(R.id.switchDownload).contentDescription =
                    getString(R.string.downloadedAlbumToggle)

                updateAlbum(true)
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchDownload).isChecked = true
                requireView().findViewById<TextView>(R.id.text_view_downloading).setTextFromHTML(
                    getTitleTwoColors(
                        getString(R.string.downloaded_album),
                        "(" + tracks.size.toString() + ")"
                    )
                )
                adapterAlbum?.downloadAlbumInProgress = false
            }
        }
    }

    /**
     * Counterpart of setViewAlbumDownloaded that stores the album as not downloaded and unchecks
     * the switch; it is internal so AlertRemoveDownloadAlbumListener can call it.
     */
    internal fun setViewDoDownloadAlbum() {
        if (isAdded) {
            requireActivity().runOnUiThread {

                requireView().findViewById<SwitchCompat>(R.id.switchDownload).contentDescription =
                    getString(R.string.nonDownloadedAlbumToggle)

                updateAlbum(false)
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchDownload).isChecked = false
                requireView().findViewById<TextView>(R.id.text_view_downloading).setTextFromHTML(
                    getTitleTwoColors(
                        getString(R.string.do_download_album),
                        "(" + tracks.size.toString() + ")"
                    )
                )
                adapterAlbum?.downloadAlbumInProgress = false
            }
        }
    }

    /**
     * Handles user toggles of the download switch. The isPressed check ignores changes made in
     * code, so the isChecked writes elsewhere in this fragment do not re-enter it.
     */
    private fun onClickSwitchDownload() {
        requireView().findViewById<SwitchCompat>(R.id.switchDownload)
            .setOnCheckedChangeListener { button, isChecked ->

                if (button.isPressed) {
                    // Any track that is not playable blocks an album download; in that case the
                    // switch is unchecked before the premium dialog opens.
                    val premium = ArrayList<Track>().apply {
                        tracks.map { track ->
                            if (!track.playable) {
                                add(track)
                            }
                        }
                    }

                    if (premium.isEmpty()) {

                        if (isChecked) {

                            requireView().findViewById<SwitchCompat>(R.id.switchDownload).contentDescription =
                                getString(R.string.downloadedAlbumToggle)

                            // Offline, the toggle goes through onCancelDownload, which shows the
                            // error toast and redraws the header from the actual state.
                            if (NetworkLiveData.isNetworkAvaiable()) {
                                downloadFirstTrackAvailable()
                            } else {
                                onCancelDownload()
                            }

                        } else {

                            requireView().findViewById<SwitchCompat>(R.id.switchDownload).contentDescription =
                                getString(R.string.nonDownloadedAlbumToggle)

                            // Turning the switch off only asks for confirmation; nothing is
                            // removed until the dialog's remove button is pressed.
                            alertRemoveDownloadAlbum()
                        }
                    } else {

                        requireView().findViewById<SwitchCompat>(R.id.switchDownload).isChecked =
                            false

                        // The context is cast to MainActivity for its fragment manager.
                        PremiumDialogFragment.showDialog((context as MainActivity).supportFragmentManager)
                    }
                }

            }
    }

    /**
     * Confirms removal of the album's downloads. Cancel puts the switch back on. Remove deletes
     * each downloaded track's file, then shows the download offer and redraws every row.
     */
    private fun alertRemoveDownloadAlbum() {

        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_remove_download, null)
        val textViewCancel: TextView = dialogView.findViewById(R.id.textViewCancel)
        val textViewRemove: TextView = dialogView.findViewById(R.id.textViewRemove)
        val title: TextView = dialogView.findViewById(R.id.textView6)

        title.text = getString(R.string.remove_album)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        textViewCancel.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.switchDownload).isChecked = true
            dialog.dismiss()
        }

        textViewRemove.setOnClickListener {
            // Reset first so that removeDownload clears the downloaded flag on the tracks entries.
            removeTrackSingle = false
            // filter copies the downloaded tracks first, so flags cleared during the loop do not
            // change what is iterated.
            tracks.filter { it.dowloaded }.forEach { track ->
                removeDownload(track)
            }
            setViewDoDownloadAlbum()
            adapterAlbum?.notifyDataSetChanged()
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Starts an album download at the first track of album.tracks not yet downloaded: with the
     * first two downloaded, count is 2 and the header shows 3. The whole album is queued, the
     * helper is started and the loop stops. If every track is downloaded, nothing happens.
     */
    private fun downloadFirstTrackAvailable() {

        album?.tracks?.let {
            var count = 0
            for (track in it) {
                if (!track.dowloaded) {

                    setViewAlbumDownloading((count + 1).toString())
                    adapterAlbum?.setDownloading(track.id, 0f, true)
                    adapterAlbum?.downloadAlbumInProgress = true

                    album?.let { album ->
                        downloadHelper?.enqueueAlbum(album)
                    }
                    downloadHelper?.initDownload()
                    return
                }
                count++
            }
        }
    }

    /**
     * Turns the status bar white and the toolbar translucent; onDetach switches both back.
     */
    private fun configureToolbar() {

        this.mainActivity?.changeStatusBarColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        this.mainActivity?.setToolbarTranslucent()

        requireView().findViewById<Toolbar>(R.id.album_toolbar).setOnClickListener {

            this.mainActivity?.onBackPressed()
        }
    }

    /**
     * Stores and shows the album and logs the detail-opened analytics event with its id.
     */
    override fun albumsDetail(album: Album) {
        this.album = album
        populateView(album)
        logEventWithParams(ACESSOU_DETALHE_ALBUM, album.id.toString())
    }

    /**
     * The flag is set before either path because the offline row keeps it, and the replay picks
     * like or dislike from it.
     */
    override fun onClickFavoriteLike(favoritesLikeRequest: FavoritesLikeRequest) {
        favoritesLikeRequest.favorite = true
        if (NetworkLiveData.isNetworkAvaiable()) {
            this.presenter?.favoritesLike(favoritesLikeRequest)
        } else {
            this.saveFavoritesLikeToSend(favoritesLikeRequest)
        }
    }

    override fun onClickFavoriteDislike(favoritesLikeRequest: FavoritesLikeRequest) {
        favoritesLikeRequest.favorite = false
        if (NetworkLiveData.isNetworkAvaiable()) {
            this.presenter?.favoritesDislike(favoritesLikeRequest)
        } else {
            this.saveFavoritesLikeToSend(favoritesLikeRequest)
        }
    }

    /**
     * Offline, the report is queued in the local table for the next reconnect.
     */
    override fun onClickTrackHeard(trackHeardRequest: TrackHeardRequest) {
        if (NetworkLiveData.isNetworkAvaiable()) {
            this.presenter?.trackHeard(trackHeardRequest)
        } else {
            context?.run {
                saveTrackHeardToSend(trackHeardRequest)
            }
        }
    }

    /**
     * A failed report is queued locally so that the next reconnect resends it.
     */
    override fun trackHeardError(trackHeardRequest: TrackHeardRequest) {
        context?.run {
            saveTrackHeardToSend(trackHeardRequest)
        }
    }

    /**
     * A delivered favorite removes any queued offline copy for the track, so the next replay does
     * not send it again.
     */
    override fun favoritesSuccess(favoritesLikeRequest: FavoritesLikeRequest) {
        doAsync {
            DataBaseClient.dataBase().favoritesLikeDao().deleteByTrackId(favoritesLikeRequest.trackId)
        }
    }

    /**
     * A failed favorite is queued locally for the next replay.
     */
    override fun favoritesError(favoritesLikeRequest: FavoritesLikeRequest) {
        doAsync {
            saveFavoritesLikeToSend(favoritesLikeRequest)
        }
    }


    /**
     * A delivered listen removes any queued copy for the track.
     */
    override fun trackHeardSuccess(trackHeardRequest: TrackHeardRequest) {
        doAsync {
            DataBaseClient.dataBase().trackHeardDao().deleteByTrackId(trackHeardRequest.trackId)
        }
    }

    /**
     * Inserts the request's track id, album id and flag into the favorites table on a background
     * thread.
     */
    private fun saveFavoritesLikeToSend(favoritesLikeRequest: FavoritesLikeRequest) {
        doAsync {
            DataBaseClient.dataBase().favoritesLikeDao()
                .insert(
                    FavoritesLikeEntity(
                        favoritesLikeRequest.trackId,
                        favoritesLikeRequest.album_id,
                        favoritesLikeRequest.favorite
                    )
                )
        }
    }

    /**
     * Same as albumsDetail, except that it hides the skeleton and logs no analytics event.
     */
    override fun onFinishGetAlbumDetail(album: Album) {
        hideSkeleton()
        this.album = album
        populateView(album)
    }

    override fun onFinishGetAlbumDetailError() {
        super.onError()
    }

    /**
     * Order matters here. addTracks fills tracks, configureRecyclerView builds the adapter and
     * header from it, executeSelectedTrack needs that adapter, and the switch listener is set
     * last. addTracks reads this.album while writing the parameter, so callers set this.album to
     * the same object first.
     */
    private fun populateView(album: Album) {

        addTracks(album)

        setTitleDescription(album)

        configureRecyclerView(album)
        executeSelectedTrack()

        onClickSwitchDownload()

    }

    private fun configureRecyclerView(album: Album) {

        // Without sections, no adapter is built, no download state is drawn and the skeleton stays
        // up.
        album.sections?.let { sections ->

            adapterAlbum = AlbumDetailAdapter(
                sections,
                requireContext(),
                this@AlbumDetailFragment,
                album
            )

            album_recycler?.layoutManager = LinearLayoutManager(requireContext())

            album_recycler?.adapter = adapterAlbum

            // playAudioClickListener and defineStatusView both rely on tracks being filled
            // already.
            playAudioClickListener(tracks)
            defineStatusView()
            hideSkeleton()
        }

    }

    /**
     * Swaps the argument track for the instance in tracks with the same id, so it carries the
     * downloaded flag and section id set by addTracks. It then plays that track or, when it is not
     * playable, shows the premium dialog. With no track argument, nothing happens.
     */
    private fun executeSelectedTrack() {
        tracks.map { track ->
            this.track?.run {
                if (id == track.id) {
                    this@AlbumDetailFragment.track = track
                }
            }
        }

        if (isAdded) {
            track?.let { track ->
                if (track.playable) {
                    onClickItem(track)
                    (album_recycler?.adapter as AlbumDetailAdapter).playAndOpenTrack(track)
                } else {
                    requireFragmentManager().let {
                        PremiumDialogFragment.showDialog(it)
                    }
                }
            }

        }
    }

    /**
     * The description header is shown only for a non-empty description; without an image URL, the
     * image view keeps its layout default.
     */
    private fun setTitleDescription(album: Album) {
        view?.findViewById<TextView>(R.id.album_name)?.let {
            it.text = album.title
        }

        if (!album.description.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.titleDescriptionAlbum)?.let {
                it.visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.description)?.let {
                it.text = album.description
            }
        }

        album.image_url?.let { url ->
            view?.findViewById<ImageView>(R.id.album_image)?.let {
                Picasso.get().load(url)
                    .placeholder(R.drawable.default_image)
                    .fit()
                    .centerCrop()
                    .into(it)
            }
        }

    }

    /**
     * Rebuilds album.tracks and appends to tracks each section's tracks in order, stamping each
     * track with its downloaded state from the file check and its section id. Sections of 2 and 3
     * tracks give indexes 0 to 4; a section with null tracks adds nothing.
     */
    private fun addTracks(album: Album) {

        album.tracks = ArrayList()

        this.album?.sections?.let { sections ->

            sections.map { section ->

                section.tracks?.let { list ->

                    for (track in list) {
                        track.dowloaded = checkIsDownloaded(track, album.id.toString())
                        track.sectionId = section.id
                    }

                    album.tracks?.addAll(list)
                    tracks.addAll(list)
                }

            }
        }

    }

    /**
     * Redraws the list and tells the user the track could not be played.
     */
    override fun getTrackError() {
        (album_recycler?.adapter as AlbumDetailAdapter).notifyDataSetChanged()

        requireContext().showToast(getString(R.string.error_execute_track))
    }

    override fun showDialogPremium() {
        PremiumDialogFragment.showDialog(childFragmentManager)
    }

    /**
     * Called with the stream URL after getTrackUrl; trackPlay is the same object as track here, so
     * the URL lands on the selected track.
     */
    override fun onSuccess(url: String) {

        PlayerManager.trackPlay = track
        PlayerManager.trackPlay?.media_url = url

        playTrackSingle()
    }

    /**
     * Finds the playing track in tracks by id and passes the whole list, with that index, to the
     * activity's player presenter; errors opening it in the adapter are printed and ignored.
     */
    private fun playTrackSingle() {
        tracks.forEachIndexed { index, track ->

            if (track.id == PlayerManager.trackPlay?.id) {

                if (this.album?.sections != null) {
                    this.mainActivity?.presenter?.playTrack(tracks, index, album)
                }

                try {
                    (album_recycler?.adapter as AlbumDetailAdapter).playAndOpenTrack(tracks[index])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A downloaded track with a media URL plays from its local file; any other track fetches a URL
     * first and plays in onSuccess. The row is opened in the adapter in every case.
     */
    private fun playFirstTrack(track: Track, trackPosition: Int) {
        this.track = track
        if (track.dowloaded) {
            if (track.media_url != null) {
                playTrackOffline(track, trackPosition)
                (album_recycler?.adapter as AlbumDetailAdapter).playAndOpenTrack(track)
            }
        } else {
            trackPresenter?.getTrackUrl(TrackUrlRequest(track.id, albumId), this)
        }
        (album_recycler?.adapter as AlbumDetailAdapter).playAndOpenTrack(track)
    }

    /**
     * The local path joins the user id, the media path with slashes removed and the track id,
     * under a folder named by albumId; removeDownload builds the same path, and the two must
     * match. For user u, media a/b.mp3 and id 7, the name is uab.mp37.
     */
    private fun playTrackOffline(track: Track, trackPosition: Int) {
        track.media_url = (
            getPathToTrack(
                MainApplication.application.getIdUser() + track.media.replace(
                    "/",
                    ""
                ) + track.id,
                albumId.toString()
            )
            )
        if (track.media_url != null) {
            this.mainActivity?.presenter?.playTrack(tracks, trackPosition, this.album)
        }
    }

    /**
     * The play button plays the first playable track, passing its index in tracks; if no track is
     * playable, the last step shows the premium dialog.
     */
    private fun playAudioClickListener(tracks: List<Track>) {

        if (isAdded) {
            requireView().findViewById<AppCompatButton>(R.id.buttonPlayAudio)
                .setOnClickListener {
                    var position = 0
                    var playFirstTrack = false
                    for (track in tracks) {

                        if (!playFirstTrack) {
                            if (track.playable) {
                                this@AlbumDetailFragment.playFirstTrack(track, position)
                                playFirstTrack = true
                            }
                            if (track == tracks.last()) {
                                PremiumDialogFragment.showDialog(this@AlbumDetailFragment.requireFragmentManager())
                            }
                        }
                        position++
                    }
                }
        }
    }

    /**
     * Plays the first playable track after the given one: from index 2 it scans index 3 onward. A
     * track not in the list gives index -1, so the scan starts at 0. If no later track is
     * playable, nothing plays.
     */
    override fun onClickNextPlayableItem(track: Track) {
        val index = tracks.indexOf(track)
        var position = 0
        var isReady = false
        for (item in tracks) {
            if (index < position) {
                if (item.playable && !isReady) {
                    onClickItem(item)
                    isReady = true
                }
            }
            position++
        }
    }

    /**
     * Selects the track for the player: a downloaded track plays from its local file at its index
     * in tracks, and any other fetches its URL and plays in onSuccess.
     */
    override fun onClickItem(track: Track) {
        this.track = track
        PlayerManager.trackPlay = this.track
        PlayerManager.trackPlay?.let {
            if (it.dowloaded) {
                this.playTrackOffline(track, tracks.indexOf(track))
            } else {
                trackPresenter?.getTrackUrl(TrackUrlRequest(track.id, albumId), this)
            }
            return
        }
        trackPresenter?.getTrackUrl(TrackUrlRequest(track.id, albumId), this)
    }

    /**
     * Deletes the track's local file at the path playTrackOffline uses, printing and ignoring any
     * error, then marks the track not downloaded and stores that through
     * updateTrackRemovedOffline.
     */
    internal fun removeDownload(track: Track) {
        try {
            deleteFile(
                getPathToTrack(
                    MainApplication.application.getIdUser() + track.media.replace(
                        "/",
                        ""
                    ) + track.id,
                    albumId.toString()
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("deleteFile", "" + Unit)
        }

        if (!removeTrackSingle) {
            tracks.map {
                if (it == track) {
                    it.dowloaded = false
                }
            }
        }

        updateTrackRemovedOffline(track)
    }

    /**
     * Sets removeTrackSingle, resets the header to the download offer, clears the flag and saves
     * the track through the presenter on a background thread.
     */
    override fun updateTrackRemovedOffline(track: Track) {
        removeTrackSingle = true

        setViewDoDownloadAlbum()

        track.dowloaded = false

        doAsync {
            this@AlbumDetailFragment.presenter?.updateTrack(
                track,
                albumId,
                track.sectionId
            )
        }
    }

    /**
     * Reads the stored album by albumId on a background thread, sets its downloaded flag and saves
     * it through the presenter; without a stored row, nothing is written.
     */
    internal fun updateAlbum(downloaded: Boolean) {
        doAsync {

            DataBaseClient.dataBase().albumDao()
                .getById(albumId)?.toAlbum()?.let { album ->

                    album.downloaded = downloaded

                    presenter?.updateAlbum(album)
                }
        }
    }

    /**
     * Single-track downloads are blocked in the same way as album downloads when any track is not
     * playable. The track is queued, and the helper is started if it is stopped or busy with
     * another album's track; otherwise initDownload is not called.
     */
    override fun onClickDownloadButton(track: Track, section: Section) {

        val premium = ArrayList<Track>().apply {
            tracks.map {
                if (!it.playable) {
                    this.add(it)
                }
            }
        }

        if (premium.isEmpty()) {
            downloadHelper?.enqueueTrack(track, albumId.toString(), false)

            if (this.downloadHelper?.downloadStatus == DownloadStatus.stoped) {
                downloadHelper?.initDownload()
            } else if (this.downloadHelper?.currentDownloadingTrack?.albumId != albumId) {

                downloadHelper?.initDownload()

            }
        } else {
            adapterAlbum?.setDownloadingCancel()

            PremiumDialogFragment.showDialog((context as MainActivity).supportFragmentManager)
        }

    }

    /**
     * Redraws the rows and shows the permission-needed toast.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        (album_recycler?.adapter as AlbumDetailAdapter).notifyDataSetChanged()

        this.mainActivity?.run {
            showToast(getString(R.string.need_permission))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Stops downloads, restores the status bar and toolbar, detaches both presenters and clears
     * the helper's two listener fields, so the shared helper no longer calls this fragment.
     */
    override fun onDetach() {
        super.onDetach()
        this.downloadHelper?.terminateDownload()
        this.mainActivity?.changeStatusBarColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.blue_theme
            )
        )
        this.mainActivity?.removeToolbarTranslucent()
        this.presenter?.onViewDestroy()
        this.trackPresenter?.onViewDestroy()
        this.downloadHelper?.changeTrackDownloadedStatus = null
        this.downloadHelper?.trackDownloadStatusUpdateListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        this.presenter?.onViewDestroy()
        this.trackPresenter?.onViewDestroy()
        this.downloadHelper?.terminateDownload()
    }

    /**
     * Retry from the error screen: shows the album layout again and reloads the album.
     */
    override fun tryAgain() {
        if (isAdded) {
            view?.findViewById<ConstraintLayout>(R.id.viewAlbum)?.visibility = View.VISIBLE
            presenter?.getAlbumsDetail(albumId)
            trackPresenter?.onViewDestroy()
        }
    }

    /**
     * When a download finishes, marks the helper's current track as downloaded in the adapter and
     * logs the track-downloaded event with its id.
     */
    override fun onChangeTrackDownloaded(downloadFinished: Boolean) {

        if (downloadFinished) {
            this.downloadHelper?.currentDownloadingTrack?.let { download ->

                this.adapterAlbum?.setDownloaded(download.trackId)
                logEventWithParams(BAIXOU_FAIXA, download.trackId.toString())
            }
        }
    }

    /**
     * On a background thread, loads the stored album and marks it downloaded only if every entry
     * in tracks is flagged downloaded. On the last entry, the result is copied to the shown album
     * and, when true, the downloaded header is posted. With 4 tracks and 1 missing, the flag is
     * false and the header stays. With no stored album or no tracks, nothing is shown.
     */
    private fun checkIsAllDownloadedBySingle() {
        doAsync {

            val album = DataBaseClient.dataBase().albumDao().getById(albumId)?.toAlbum()
            album?.let {
                it.downloaded = true
            }
            var count = 0
            tracks.map { track ->
                count++
                if (!track.dowloaded) {
                    album?.downloaded = false
                }
                if (count == tracks.size) {
                    album?.let {
                        this@AlbumDetailFragment.album?.downloaded = it.downloaded
                        if (it.downloaded) {
                            setViewAlbumDownloaded()
                        }
                    }
                }
            }
        }
    }

    private fun updateProgressAlbum() {

        var count = 0
        tracks.map { track ->
            count++

            if (count <= tracks.size) {

                // The count is the 1-based position of the current track and tracks[count]
                // is the track after it. With 5 tracks where the first 2 are flagged downloaded,
                // count 2 finds track 3 missing and shows "3 de 5" with the bar at 3/5. If the
                // last track is reached, the album shows as downloaded.
                if (count + 1 > tracks.size) {

                    // Activity.runOnUiThread runs at once when already on the main thread, as it
                    // is when called from onChangeTrackDownloadedStatus.
                    requireActivity().runOnUiThread {
                        setViewAlbumDownloaded()
                    }

                } else if (!tracks[count].dowloaded) {
                    requireActivity().runOnUiThread {
                        if (isAdded) {
                            requireView().findViewById<TextView>(R.id.text_view_downloading)
                                .setTextFromHTML(
                                    getTitleTwoColors(
                                        getString(R.string.downloading),
                                        (count + 1).toString() + " de " + tracks.size
                                    )
                                )
                            requireView().findViewById<ProgressBar>(R.id.progress).visibility =
                                View.VISIBLE
                            requireView().findViewById<ProgressBar>(R.id.progress).max =
                                tracks.size
                            requireView().findViewById<ProgressBar>(R.id.progress).progress =
                                (count + 1)
                        }
                    }
                    // map's lambda is inline, so this return leaves updateProgressAlbum, and only
                    // the first missing track updates the header.
                    return
                }
            }
        }
    }

    /**
     * Highlights the helper's current track in the adapter when it belongs to this album, in album
     * or single-track mode to match the download; it runs on the main thread whoever calls it.
     */
    override fun onDownloadStatusUpdate() {
        requireActivity().runOnUiThread {
            this.downloadHelper?.currentDownloadingTrack?.let { download ->
                if (download.albumId == albumId) {
                    if (this.downloadHelper?.currentDownloadingTrack?.isAlbumDownload == true) {
                        adapterAlbum?.setDownloading(
                            download.trackId,
                            downloadAlbum = true
                        )
                    } else {
                        adapterAlbum?.setDownloading(
                            download.trackId,
                            downloadAlbum = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread: redraws the rows, shows the download error, recomputes the header
     * through defineStatusView and, if the helper is still downloading, moves it on to the next
     * queued item.
     */
    override fun onCancelDownload() {
        requireActivity().runOnUiThread {

            (album_recycler?.adapter as AlbumDetailAdapter).notifyDataSetChanged()

            requireContext().showToast(getString(R.string.error_download))

            defineStatusView()

            if (this.downloadHelper?.downloadStatus == DownloadStatus.downloading) {
                this.downloadHelper?.nextDownload()
            }

        }
    }

    /**
     * On a finished download, an album download of this album advances the progress header; any
     * other finished download checks whether single downloads have now completed the album. An
     * unfinished status does nothing.
     */
    override fun onChangeTrackDownloadedStatus(downloadFinished: Boolean) {

        requireActivity().runOnUiThread {
            if (downloadFinished) {
                if (this@AlbumDetailFragment.downloadHelper?.currentDownloadingTrack?.isAlbumDownload == true) {

                    if (this@AlbumDetailFragment.downloadHelper?.currentDownloadingTrack?.albumId == albumId) {
                        updateProgressAlbum()
                        return@runOnUiThread
                    }
                }

                checkIsAllDownloadedBySingle()
            }
        }
    }
}

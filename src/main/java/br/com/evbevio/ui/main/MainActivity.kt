/*
 * Hosts the bottom-navigation screens and a persistent player sheet, and plays an album's track
 * list through MainActivityPresenter and the shared PlayerManager. A track reaches the player
 * along one of two paths: a downloaded track plays at once, and any other track first has its URL
 * fetched. getTrackSuccess then uses the isGetUrlTrackPlay flag to decide whether that URL is for
 * playing or for downloading. The tracks, currentTrackPosition and album fields are shared by the
 * next/previous, play/pause, download and favorite handlers. They are saved as PlayerData on stop
 * and destroy, and setUpLastList restores them on creation. A repeating handler task keeps the
 * seek bars in step with the media player and reports a track as heard once most of it has played.
 */
package br.com.evbevio.ui.main

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import br.com.evbevio.R
import br.com.evbevio.adapters.AlbumDetailAdapter
import br.com.evbevio.adapters.TrackAdapter
import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Album
import br.com.evbevio.model.PlayerData
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.model.teacherToString
import br.com.evbevio.player.ControlSpeedDialogFragment
import br.com.evbevio.player.MediaButtonIntentReceiver
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.player.stopPlayerService
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.album.PremiumDialogFragment
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.album.saveTrackHeardToSend
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.home.HomeFragment
import br.com.evbevio.ui.library.LibraryFragment
import br.com.evbevio.ui.library.LibraryOptionsFragment
import br.com.evbevio.ui.search.SearchContentFragment
import br.com.evbevio.ui.search.SearchEmptyFragment
import br.com.evbevio.ui.search.SearchFragment
import br.com.evbevio.ui.search.SearchNotFoundFragment
import br.com.evbevio.ui.search.SearchRecentFragment
import br.com.evbevio.ui.settings.AccountDetailFragment
import br.com.evbevio.ui.settings.MyAccountFragment
import br.com.evbevio.util.ACESSOU_BIBLIOTECA
import br.com.evbevio.util.ACESSOU_BUSCA
import br.com.evbevio.util.ACESSOU_HOME
import br.com.evbevio.util.ACESSOU_MINHA_CONTA
import br.com.evbevio.util.ChangeMiliToHour
import br.com.evbevio.util.ERRO_TOCAR_FAIXA
import br.com.evbevio.util.USUARIO_OUVIU_FAIXA
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getPathToTrack
import br.com.evbevio.util.getTrackList
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.logEventWithParams
import br.com.evbevio.util.saveTrackList
import br.com.evbevio.util.showToast
import br.com.evbevio.util.widget.LikeButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.tasks.Task
import com.google.gson.JsonSyntaxException
import com.squareup.picasso.Picasso
import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the presenter's view: the overridden callbacks below are the replies to requests made
 * through presenter, and several of them read flags set just before the request.
 */
class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, MainContract.View {

    /**
     * The list now loaded into the player, replaced by refreshPlayer and setUpLastList; every
     * handler indexes it with currentTrackPosition, so the two must change together.
     */
    var tracks = listOf<Track>()
    /**
     * Limits the heard report from the seek-bar task to one per track set-up; initializeSeekBar
     * clears it each time a track is prepared.
     */
    var heardSend = false
    /**
     * Set true just before a URL request made for playback; getTrackSuccess reads and clears it,
     * and a URL arriving with it false is treated as a download URL.
     */
    var isGetUrlTrackPlay: Boolean = false
    /**
     * Set together with isGetUrlTrackPlay only when restoring the saved list, so that
     * getTrackSuccess also restores the saved seek position.
     */
    var isGetUrlTrackPlayRestored = false
    /**
     * Index into tracks of the track on the player; it starts at 1, and the places that handle a
     * one-element list reset it to 0 before indexing.
     */
    var currentTrackPosition = 1
    var album: Album? = null
    /**
     * Created on the thread that builds the activity, so the seek-bar task posted to it runs on
     * that thread's looper.
     */
    var handler = Handler()
    /**
     * The current seek-bar update task, kept so initializeSeekBar can cancel it before starting
     * another one.
     */
    var runnable: Runnable? = null
    var presenter: MainActivityPresenter? = null

    //Play store imediatly update
    var appUpdateManager: AppUpdateManager? = null
    /**
     * Pending query for update availability, made by checkVersion.
     */
    var appUpdateInfoTask: Task<AppUpdateInfo>? = null
    /**
     * Told the id of a track once its URL has arrived and playback has been requested for it.
     */
    var listenerPlayer : OnActionPlayer? = null

    companion object {
        /**
         * Intent extra key for a shelf id; getArgs opens that shelf's album list when the value is
         * present and non-zero.
         */
        const val SHELF_ID = "shelf_id"
        fun callingIntent(context: Context) = Intent(context, MainActivity::class.java)
    }

    /**
     * Media-button receiver; it is registered in onCreate and unregistered in onDestroy.
     */
    val receiver = MediaButtonIntentReceiver()

    /**
     * Implemented by whatever object sets listenerPlayer, so it can mark the track now playing.
     */
    interface OnActionPlayer {
        fun selectTrack(trackId: Int)
    }

    /**
     * Callback for getLocalTrack, called after the flags of the local copy have been applied to
     * the track.
     */
    interface getLocalTrackCallback {
        fun getLocalFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initControls()
        // Registered once here, as it is unregistered once in onDestroy.
        val filter = IntentFilter(Intent.ACTION_MEDIA_BUTTON)
        registerReceiver(receiver, filter)
    }

    override fun onStop() {
        super.onStop()
        // The flags of PlayerManager.trackPlay are copied into tracks first, so that persistPlayer
        // saves them with the list.
        updateFieldsTrackPlay()
        persistPlayer()
    }

    /**
     * The receiver registered in onCreate is unregistered here. The shared media player is
     * released after the current position has been persisted.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateFieldsTrackPlay()
        persistPlayer()
        stopPlayerService()
        unregisterReceiver(receiver)
        PlayerManager.mediaPlayer.release()
    }

    /**
     * Asks the Play update service for update info. When an update is available and the immediate
     * type is allowed, it starts the immediate update flow with request code 22, and the result
     * comes back through onActivityResult.
     */
    private fun checkVersion() {
        appUpdateManager = AppUpdateManagerFactory.create(MainApplication.application)
        appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 22)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        appUpdateManager?.appUpdateInfo
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Wires the presenter and every player control, then restores the saved list. Home is opened
     * before getArgs runs, so an album, shelf or link named in the intent is opened after home.
     */
    override fun initControls() {
        presenter = MainActivityPresenter()
        // The presenter receives this activity as its view before any control can send it a
        // request.
        presenter?.onViewAttached(this)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(this@MainActivity)
        openFragment(fragment = HomeFragment())
        bottomSheetCallBack()
        organizeMediaPlayerEvents()
        configureTrackForward()
        configureTrackBackwards()
        configureFoward()
        configureRewind()
        controlSpeedPlayer()
        setUpLastList()
        buttonSpeedMini()
        PlayerManager.initialize()
        getArgs()
        checkVersion()
    }

    //CHECK ARGS INTENT
    private fun getArgs() {
        if (intent.getIntExtra("ALBUM_ID", 0) != 0) {
            openFragment(AlbumDetailFragment.newInstance(intent.getIntExtra("ALBUM_ID", 0)))
        }else  if (intent.getIntExtra(SHELF_ID, 0) != 0) {
            openFragment(SeeAllAlbumsFragment.newInstance(intent.getIntExtra(SHELF_ID, 0)))
        } else {
            val link = intent.getStringExtra("LINK")
            if (link != null && link.length > 0) {
                // The link is opened outside the app through Anko's browse.
                browse(link)
            }
        }
        intent.removeExtra("ALBUM_ID")
        intent.removeExtra("LINK")
        intent.removeExtra(SHELF_ID)
    }

    /**
     * Couples the player's bottom sheet to the rest of the layout. In the collapsed state only the
     * mini bar shows. Any other state shows the full toolbar and refreshes its download and
     * favorite buttons for the current track.
     */
    private fun bottomSheetCallBack() {
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.track_layout))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    findViewById<View>(R.id.track_toolbar).visibility = View.INVISIBLE
                } else {
                    findViewById<View>(R.id.track_toolbar).visibility = View.VISIBLE
                    configureActionButtonsPlayer()
                }
            }

            // slideOffset runs from 0 (collapsed) to 1 (expanded). At 0.5 with a 56 px navigation
            // bar, the bar moves down 28 px, and the mini bar and the full toolbar are both drawn
            // at half opacity as they cross-fade.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).animate()
                        .translationY(slideOffset * findViewById<BottomNavigationView>(R.id.bottom_navigation).height)
                        .setDuration(0)
                        .start()
                findViewById<ConstraintLayout>(R.id.trackbar).alpha = 1f - slideOffset
                findViewById<ConstraintLayout>(R.id.track_toolbar).alpha = slideOffset
            }

        })

        findViewById<ImageView>(R.id.close).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Tapping the mini bar toggles the sheet between collapsed and expanded.
        findViewById<View>(R.id.trackbar).setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Both an album id and a player track are needed, because the download and favorite requests
     * carry both; if either is missing, the buttons keep their previous state and listeners.
     */
    private fun configureActionButtonsPlayer() {
        val albumId = album?.id
        if (albumId == null) return
        val trackPlay = PlayerManager.trackPlay
        if (trackPlay != null) {
            configureDownloadPlayer(trackPlay, albumId)
            configureFavoritePlayer(trackPlay, albumId)
        }
    }

    /**
     * The like button first shows the track's stored state. Each toggle then sends a like or
     * dislike to the presenter, sets the flag on the track at once without waiting for the reply,
     * and writes it to the local database in the background.
     */
    private fun configureFavoritePlayer(trackPlay: Track, albumId: Int) {
        if (trackPlay.favorite) {
            findViewById<LikeButton>(R.id.like).setLike()
        } else {
            findViewById<LikeButton>(R.id.like).setDislike()
        }

        findViewById<LikeButton>(R.id.like).setOnCheckedListener { selected ->
            if (selected) {
                presenter?.favoritesLike(FavoritesLikeRequest(trackId = trackPlay.id,
                                                              album_id = albumId))
                trackPlay.favorite = selected
                updateTrack(trackPlay,albumId,trackPlay.sectionId)
            } else {
                presenter?.favoritesDislike(FavoritesLikeRequest(trackId = trackPlay.id,
                                                                 album_id = albumId))
                trackPlay.favorite = selected
                updateTrack(trackPlay,albumId,trackPlay.sectionId)
            }
        }
    }

    /**
     * For a downloaded track the button opens the remove dialog. Otherwise it shows the spinner
     * and requests the track URL with isGetUrlTrackPlay left false, so getTrackSuccess routes the
     * URL to downloadTrack.
     */
    private fun configureDownloadPlayer(trackPlay: Track, albumId: Int) {
        if (trackPlay.dowloaded) {
            findViewById<ImageView>(R.id.imageViewDownloadTrack).setImageResource(R.drawable.ic_downloaded)
            findViewById<RelativeLayout>(R.id.buttonDownload).setOnClickListener {
                alertRemoveDownload(trackPlay)
            }
        } else {
            findViewById<ImageView>(R.id.imageViewDownloadTrack).setImageResource(R.drawable.ic_download)
            findViewById<RelativeLayout>(R.id.buttonDownload).setOnClickListener {
                findViewById<ProgressBar>(R.id.progressTrackDownload)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageViewDownloadTrack).visibility = View.GONE
                presenter?.getTrackUrl(TrackUrlRequest(trackId = trackPlay.id,
                                                       album_id = albumId))
            }
        }
    }

    /**
     * Writes the track's current flags to the local database off the main thread through
     * PlayerManager.
     */
    private fun updateTrack(trackPlay: Track, albumId: Int, sectionId: Int) =
            doAsync {
                PlayerManager.updateTrackLocalDB(trackPlay,sectionId,albumId)
            }

    /**
     * Confirmation dialog for removing a download; only the remove button changes anything, and
     * cancel just closes it.
     */
    private fun alertRemoveDownload(track: Track) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_remove_download, null)
        val cancel = view.findViewById<TextView>(R.id.textViewCancel)
        val remove = view.findViewById<TextView>(R.id.textViewRemove)
        val alert = AlertDialog.Builder(this)
                .setView(view)
                .create()
        cancel.setOnClickListener {
            alert.dismiss()
        }
        // The download icon is reset before the file is deleted, so the sheet shows the change
        // even if deletion fails.
        remove.setOnClickListener {
            findViewById<ImageView>(R.id.imageViewDownloadTrack).setImageResource(R.drawable.ic_download)
            removeDownload(track)
            alert.dismiss()
        }
        alert.show()
    }

    private fun removeDownload(track: Track) {

        // Nothing is done without an album, because the file path and the later download binding
        // both use its id.
        if (album == null) return
        try {
            // The file name joins the user id, the media path with every slash removed, and the
            // track id. For a user id "u1", media "a/b.mp3" and id 7, the name is "u1ab.mp37",
            // inside the album's folder.
            val fileName = MainApplication.application.getIdUser() + track.media.replace("/", "") + track.id
            br.com.evbevio.util.deleteFile(getPathToTrack(fileName, album?.id.toString()))

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("deleteFile", Unit.toString())
        }

        // Matching uses Track's equals, so every entry of the album's list equal to the track is
        // marked as not downloaded.
        album?.tracks?.forEach { trackInner ->
            if (trackInner == track) {
                trackInner.dowloaded = false
            }
        }

        // When the first fragment is the album screen, it is told about the removal and redraws
        // the track's row.
        if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
            (supportFragmentManager.fragments.first() as AlbumDetailFragment).updateTrackRemovedOffline(track)
            (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(track)
        }

        val selectedTrackIdToCompair = track.id

        // The player's track is replaced by the given one only when both the id and the section
        // match, so the same track listed in another section keeps its own object.
        PlayerManager.trackPlay?.apply {
            if (selectedTrackIdToCompair == PlayerManager.trackPlay?.id) {
                if (track.sectionId == PlayerManager.trackPlay?.sectionId) {
                    PlayerManager.trackPlay = track
                }
            }
        }

        // Rebinds the download button to the start-download action, matching the icon the dialog
        // has already reset.
        setOnclickDownload(track, album?.id ?: 0)
    }

    /**
     * Same action as the not-downloaded branch of configureDownloadPlayer: the spinner is shown
     * and a URL is requested for a download.
     */
    private fun setOnclickDownload(track: Track, albumId: Int) =
            findViewById<RelativeLayout>(R.id.buttonDownload).setOnClickListener {
                findViewById<ProgressBar>(R.id.progressTrackDownload)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageViewDownloadTrack).visibility = View.GONE
                presenter?.getTrackUrl(TrackUrlRequest(trackId = track.id,
                                                       album_id = albumId))
            }

    /**
     * Reply to a URL request. With isGetUrlTrackPlay set, the URL is for playback: it is stored on
     * PlayerManager.trackPlay and on the current list entry, and the list is played. Otherwise it
     * is a download URL and goes to downloadTrack.
     */
    override fun getTrackSuccess(url: String) {
        if (isGetUrlTrackPlay) {
            isGetUrlTrackPlay = false
            PlayerManager.trackPlay?.media_url = url
            // A one-track list always plays index 0, whatever position was saved.
            if (tracks.size == 1) {
                currentTrackPosition = 0
            }

            tracks[currentTrackPosition].media_url = url
            // When a saved player state exists and this request came from restoring it, the player
            // is first set to the saved track and seek position and then plays from there. Any
            // other request plays the track from the start, including when no saved state exists.
            getTrackList()?.let { playerData ->
                PlayerManager.trackPlayed = false
                if (isGetUrlTrackPlayRestored) {
                    isGetUrlTrackPlayRestored = false
                    PlayerManager.setTrackRestored(tracks[currentTrackPosition], playerData.seekBar, album!!.id)
                    presenter?.playTrack(tracks, currentTrackPosition, album, playerData.seekBar)
                } else {
                    presenter?.playTrack(tracks, currentTrackPosition, album)
                }
            } ?: presenter?.playTrack(tracks, currentTrackPosition, album)
            // Listeners and the album screen, when it is the first fragment, are updated only
            // after playback has been requested.
            listenerPlayer?.selectTrack(tracks[currentTrackPosition].id)
            if (supportFragmentManager.fragments.isNotEmpty()) {
                if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
                    (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(tracks[currentTrackPosition])
                }
            }
        } else {
            downloadTrack(url)
        }
    }

    override fun getTrackError() {
        // A failed playback request is consumed too, so the next reply (a download's) is not
        // taken for it.
        isGetUrlTrackPlay = false
        isGetUrlTrackPlayRestored = false
        Log.e("getTrackError", "getTrackError")
        showToast(getString(R.string.error_execute_track))
    }

    /**
     * Hides the spinner, shows the downloaded icon and marks every list entry equal to the
     * downloaded track. When the album screen is the first fragment, it redraws the player's
     * track.
     */
    override fun downloadTrackSuccess(track: Track) {
        findViewById<ProgressBar>(R.id.progressTrackDownload)?.visibility = View.GONE
        findViewById<ImageView>(R.id.imageViewDownloadTrack).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageViewDownloadTrack).setImageResource(R.drawable.ic_downloaded)
        if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
            PlayerManager.trackPlay?.let {
                (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(it)
            }
        }
        tracks.forEach { trackInner ->
            if (trackInner == track) {
                trackInner.dowloaded = true
            }
        }
    }

    override fun favoritesLikeError() {
        showToast(getString(R.string.favorites_error))
    }

    /**
     * The flag comes from the server's answer here; the album screen is refreshed only while a
     * player track exists, because the elvis return skips the call otherwise.
     */
    override fun favoritesDisLikeSuccess() {
        PlayerManager.trackPlay?.favorite = false
        if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
            (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(PlayerManager.trackPlay ?: return)
        }
    }

    /**
     * Mirror of favoritesDisLikeSuccess, setting the flag to true.
     */
    override fun favoritesLikeSuccess() {
        PlayerManager.trackPlay?.favorite = true
        if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
            (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(PlayerManager.trackPlay ?: return)
        }
    }

    /**
     * The spinner is always hidden, but the download error toast is held back while a playback URL
     * request is pending.
     */
    override fun onErrorDownloadTrack() {
        findViewById<ProgressBar>(R.id.progressTrackDownload)?.visibility = View.GONE
        findViewById<ImageView>(R.id.imageViewDownloadTrack).visibility = View.VISIBLE
        if (!isGetUrlTrackPlay) {
            showToast(getString(R.string.error_download))
        }
    }

    /**
     * Without storage permission, the request is made with code REQUEST_CODE_STORAGE and the
     * download is abandoned.
     * It is not resumed here after the grant, so the user must tap again.
     */
    private fun downloadTrack(url: String) {
        if (hasStoragePermission().not()) {
            EasyPermissions.requestPermissions(this, getString(R.string.need_permission), AlbumDetailFragment.REQUEST_CODE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        // The URL is stored on the player's track, which is the object presenter.downloadTrack
        // then receives, with the album id passed as text.
        PlayerManager.trackPlay?.media_url = url
        PlayerManager.trackPlay?.let { presenter?.downloadTrack(it, album?.id.toString()) }
    }

    /**
     * Both the write and the read storage permissions must be held.
     */
    private fun hasStoragePermission() =
            EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)


    /**
     * Reads the local database copy of the track in the background and copies its favorite and
     * downloaded flags onto the given Track object. The callback runs only when a local copy
     * exists; with none, the track keeps its flags.
     */
    fun getLocalTrack(track: Track, albumId: Int?, callback: getLocalTrackCallback? = null) {
        doAsync {
            PlayerManager.getTrackLocalDB(track.id, albumId) { trackLocal ->
                trackLocal?.let {
                    track.favorite = it.favorite
                    track.dowloaded = it.dowloaded
                    callback?.getLocalFinish()
                    if (PlayerManager.trackPlay == track) {
                        PlayerManager.trackPlay = track
                    }
                }
            }
        }
    }

    /**
     * Restores the list saved by persistPlayer. The player sheet is hidden when there is no saved
     * data, when the data holds no track list, or when the data fails to parse as JSON. A
     * downloaded current track is restored directly at its saved position. Any other track has its
     * URL fetched with both playback flags set, and getTrackSuccess finishes the restore.
     */
    private fun setUpLastList() {
        try {
            getTrackList()?.apply {
                findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.VISIBLE
                this@MainActivity.album = this.album
                if (this.tracks?.size == 1) {
                    currentTrackPosition = 0
                }
                this.tracks?.let { listTracks ->
                    this@MainActivity.tracks = listTracks
                    // Inside apply, the bare name reads the saved PlayerData's position, not the
                    // activity's own field.
                    this@MainActivity.currentTrackPosition = currentTrackPosition
                    if (listTracks.isNotEmpty()) {
                        // Refreshes the current track's flags from the local database in the
                        // background; the downloaded check just below does not wait for it.
                        getLocalTrack(listTracks[currentTrackPosition], this@MainActivity.album?.id)
                        if (album == null) {
                            return
                        }
                        if (listTracks[currentTrackPosition].dowloaded) {
                            val trackList = this@MainActivity.getTrackList()
                            trackList?.let { playerData ->
                                PlayerManager.setTrackRestored(listTracks[playerData.currentTrackPosition], playerData.seekBar, album!!.id)
                                // Given PlayerData, refreshPlayer also fills the seek bars with
                                // the saved position and duration.
                                refreshPlayer(listTracks, playerData.currentTrackPosition, playerData.album, playerData)
                            }
                        } else {
                            isGetUrlTrackPlay = true
                            isGetUrlTrackPlayRestored = true
                            PlayerManager.trackPlayed = false
                            presenter?.getTrackUrl(TrackUrlRequest(trackId = listTracks[currentTrackPosition].id,
                                                                   album_id = album!!.id))
                        }
                    }
                } ?: run { findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.GONE }
            } ?: run { findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.GONE }
        } catch (e: JsonSyntaxException) {
            findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * The menu is inflated and then cleared, so it shows no items; returning true still lets the
     * menu be created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bottom_navigation, menu)
        menu?.clear()
        return true
    }

    /**
     * Each tab first resets the status bar to white and makes the toolbar translucent, and only
     * the search tab removes that translucency. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        item.icon.clearColorFilter()
        changeStatusBarColor(ContextCompat.getColor(this, R.color.white))
        setToolbarTranslucent()
        when (item.itemId) {
            R.id.home_bottom_button -> {
                logEvent(ACESSOU_HOME)
                openFragment(fragment = HomeFragment.newInstance())
            }
            R.id.search_bottom_button -> {
                logEvent(ACESSOU_BUSCA)
                removeToolbarTranslucent()
                openFragment(fragment = SearchFragment())
            }
            R.id.library_bottom_button -> {
                logEvent(ACESSOU_BIBLIOTECA)
                openFragment(fragment = LibraryFragment())
            }
            R.id.myaccount_bottom_button -> {
                logEvent(ACESSOU_MINHA_CONTA)
                openFragment(fragment = MyAccountFragment())
            }
        }
        return true
    }

    /**
     * Both play buttons act like playOrPauseFromStoppedState. From the stopped state they start
     * the current track, which needs an album and a non-empty list; in any other state they toggle
     * pause.
     */
    private fun organizeMediaPlayerEvents() {

        findViewById<ImageView>(R.id.play_pause).setOnClickListener {
            if (PlayerManager.playerState == PlayerManager.PlayerState.STOPPED) {
                album?.id ?: return@setOnClickListener
                if (tracks.isNotEmpty()) {
                    if (tracks.size == 1) {
                        currentTrackPosition = 0
                        presenter?.playTrack(tracks, currentTrackPosition, album)
                    } else {
                        presenter?.playTrack(tracks, currentTrackPosition, album)
                    }
                }
            } else {
                PlayerManager.pauseOrResume(true)
            }
        }
        findViewById<ImageView>(R.id.mini_play_pause).setOnClickListener {
            if (PlayerManager.playerState == PlayerManager.PlayerState.STOPPED) {
                album?.id ?: return@setOnClickListener
                if (tracks.isNotEmpty()) {
                    if (tracks.size == 1) {
                        currentTrackPosition = 0
                        presenter?.playTrack(tracks, currentTrackPosition, album)
                    } else {
                        presenter?.playTrack(tracks, currentTrackPosition, album)
                    }
                }
            } else {
                PlayerManager.pauseOrResume(true)
            }
        }
    }


    /**
     * The play button's action, callable from outside this activity. For example, when stopped
     * with three tracks at position 2, it plays tracks[2]; when stopped with a single track, it
     * resets the position to 0 first.
     */
    fun playOrPauseFromStoppedState() {
        if (PlayerManager.playerState == PlayerManager.PlayerState.STOPPED) {
            album?.id ?: return
            if (tracks.isNotEmpty()) {
                if (tracks.size == 1) {
                    currentTrackPosition = 0
                    presenter?.playTrack(tracks, currentTrackPosition, album)
                } else {
                    presenter?.playTrack(tracks, currentTrackPosition, album)
                }
            }
        } else {
            PlayerManager.pauseOrResume(true)
        }
    }

    /**
     * At the end of a track, playback advances the same way the forward button does.
     */
    override fun completeTrack() {
        playNextForward()
    }

    /**
     * Called when a track is ready. It sets both seek-bar ranges from the player's duration, which
     * MediaPlayer gives in milliseconds, and starts the once-a-second update task.
     */
    override fun initializeSeekBar() {
        try {
            heardSend = false
            findViewById<SeekBar>(R.id.musicSeekBar).max = PlayerManager.mediaPlayer.duration
            findViewById<ProgressBar>(R.id.musicSeekBarMini).max = PlayerManager.mediaPlayer.duration
            findViewById<TextView>(R.id.remaining_time).text = ChangeMiliToHour.transform(PlayerManager.mediaPlayer.duration.toLong())

            // The previous task is cancelled first, so repeated calls never leave two tasks
            // updating the bars.
            if (this.runnable != null) {
                handler.removeCallbacks(this.runnable)
                this.runnable = null
            }
            // The task reposts itself every 1000 ms. Any exception stops it by removing its
            // callbacks, and only the next initializeSeekBar starts it again.
            this.runnable = Runnable {
                try {
                    findViewById<SeekBar>(R.id.musicSeekBar).progress = PlayerManager.mediaPlayer.currentPosition
                    findViewById<ProgressBar>(R.id.musicSeekBarMini).progress = PlayerManager.mediaPlayer.currentPosition
                    if (PlayerManager.mediaPlayer.currentPosition != PlayerManager.mediaPlayer.duration) {
                        findViewById<TextView>(R.id.current_time).text = ChangeMiliToHour.transform(PlayerManager.mediaPlayer.currentPosition.toLong())
                    } else {
                        // When the position equals the duration, the current-time label shows "00
                        // : 00".
                        findViewById<TextView>(R.id.current_time).text = "00 : 00"
                    }
                    // The track counts as heard once 90% of it has played
                    val timeProgress = (PlayerManager.mediaPlayer.duration * 90 / 100)

                    findViewById<SeekBar>(R.id.musicSeekBar).progress = PlayerManager.mediaPlayer.currentPosition
                    findViewById<ProgressBar>(R.id.musicSeekBarMini).progress = PlayerManager.mediaPlayer.currentPosition
                    if (PlayerManager.mediaPlayer.currentPosition != PlayerManager.mediaPlayer.duration) {
                        findViewById<TextView>(R.id.current_time).text = ChangeMiliToHour.transform(PlayerManager.mediaPlayer.currentPosition.toLong())
                    } else {
                        findViewById<TextView>(R.id.current_time).text = "00 : 00"
                    }

                    // For a 200000 ms track the threshold is 180000 ms, so the report goes at the
                    // first tick past three minutes. heardSend is set before the track is checked,
                    // so a track already heard is not looked at again during this set-up.
                    if (PlayerManager.mediaPlayer.currentPosition > timeProgress) {
                        if (!heardSend) {
                            heardSend = true
                            val trackPlay = PlayerManager.trackPlay
                            if (trackPlay != null && !trackPlay.heard) {

                                // When AlbumDetailFragment is the last fragment, the heard report
                                // goes through its TrackAdapter listener and its list is redrawn; the
                                // track is looked up in the whole album, whatever its section.
                                // Otherwise the presenter sends it directly.
                                if (supportFragmentManager.fragments.last() is AlbumDetailFragment) {
                                    val adapter = (supportFragmentManager.fragments.last() as AlbumDetailFragment).album_recycler?.adapter as AlbumDetailAdapter
                                    (supportFragmentManager.fragments.last() as AlbumDetailFragment).tracks
                                            .forEach { track: Track ->
                                                if (track.id == PlayerManager.trackPlay?.id) {
                                                    track.heard = true
                                                    PlayerManager.trackPlay?.let {
                                                        (adapter.trackAdapter as TrackAdapter).onClickListener
                                                                .onClickTrackHeard(TrackHeardRequest(trackId = it.id,
                                                                                                     album_id = album?.id!!,
                                                                                                     heard= true))
                                                    }
                                                    PlayerManager.trackPlay?.heard = true
                                                    PlayerManager.trackPlay?.let { trackHeard ->
                                                        album?.sections?.forEach { section ->
                                                            section.tracks?.forEach { trackInner ->
                                                                if (trackInner.id == trackHeard.id) {
                                                                    // The section id is taken from the album section
                                                                    // that contains the track, and the local row is
                                                                    // written with it. A track found in several sections
                                                                    // is written once for each, ending with the last
                                                                    // section's id.
                                                                    trackHeard.sectionId= section.id
                                                                    updateTrack(trackHeard,album?.id!!,section.id)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged()
                                                    logEvent(USUARIO_OUVIU_FAIXA)
                                                }
                                            }
                                } else {

                                    PlayerManager.trackPlay?.heard = true
                                    PlayerManager.trackPlay?.let { trackHeard ->
                                        album?.sections?.forEach { section ->
                                            section.tracks?.forEach { trackInner ->
                                                if (trackInner.id == trackHeard.id) {
                                                    trackHeard.sectionId= section.id
                                                    updateTrack(trackHeard,album?.id!!,section.id)
                                                }
                                            }
                                        }
                                    }
                                    // Here the request goes straight to the presenter, whose reply
                                    // arrives in trackHeardSuccess or trackHeardError.
                                    presenter?.trackHeard(TrackHeardRequest(trackId = PlayerManager.trackPlay!!.id,
                                                                            album_id = album?.id!!,
                                                                            heard= true))
                                }
                            }

                        }

                    }
                    handler.postDelayed(this.runnable, 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.removeCallbacks(this.runnable)
                }
            }
            // The first tick comes one second after set-up.
            handler.postDelayed(runnable, 1000)

            findViewById<SeekBar>(R.id.musicSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                // The player seeks only when the user lets go of the thumb, not on every progress
                // change.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    PlayerManager.mediaPlayer.seekTo(seekBar.progress)
                    findViewById<TextView>(R.id.current_time).text = ChangeMiliToHour.transform(PlayerManager.mediaPlayer.currentPosition.toLong())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success, the local copy is marked heard in the background and keeps its own section id.
     */
    override fun trackHeardSuccess(trackHeardRequest: TrackHeardRequest) {
        doAsync {
            PlayerManager.getTrackLocalDB(trackHeardRequest.trackId, trackHeardRequest.album_id) { trackLocal ->
                trackLocal?.let {
                    it.heard = true
                    PlayerManager.updateTrackLocalDB(it, it.sectionId, trackHeardRequest.album_id)
                }
            }
        }
    }

    /**
     * A failed report is handed to saveTrackHeardToSend and not retried here.
     */
    override fun trackHeardError(trackHeardRequest: TrackHeardRequest) {
        saveTrackHeardToSend(trackHeardRequest)
    }

    /**
     * Back first collapses an expanded player sheet. Otherwise, with more than one back-stack
     * entry: the search, library-options and account screens return to home; account detail
     * returns to the account screen; home closes the activity; and the search content screen pops
     * two entries, skipping the screen beneath it. With one entry or fewer, only home closes the
     * activity, and other screens use the default back handling.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.track_layout))
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<View>(R.id.track_toolbar).visibility = View.INVISIBLE
            } else if (supportFragmentManager.fragments.last() is SearchRecentFragment
                    || supportFragmentManager.fragments.last() is SearchEmptyFragment
                    || supportFragmentManager.fragments.last() is SearchNotFoundFragment
                    || supportFragmentManager.fragments.last() is LibraryOptionsFragment
                    || supportFragmentManager.fragments.last() is MyAccountFragment) {
                openFragment(fragment = HomeFragment.newInstance())

            } else if (supportFragmentManager.fragments.last() is AccountDetailFragment) {
                openFragment(fragment = MyAccountFragment.newInstance())

            } else if (supportFragmentManager.fragments.last() is HomeFragment) {
                finish()

            } else if (supportFragmentManager.fragments.last() is SearchContentFragment) {
                supportFragmentManager.popBackStack()
                supportFragmentManager.popBackStack()
            } else {
                supportFragmentManager.popBackStack()
            }
        } else {
            val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.track_layout))
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<View>(R.id.track_toolbar).visibility = View.INVISIBLE
            } else if (supportFragmentManager.fragments.last() is HomeFragment) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * The mini player's speed button acts only on API 23 and above, and only while audio is
     * playing; before playback it shows a toast instead.
     */
    private fun buttonSpeedMini() {
        findViewById<TextView>(R.id.button_control_speed_mini).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PlayerManager.mediaPlayer.isPlaying) {
                    ControlSpeedDialogFragment.newInstance().show(supportFragmentManager, "showDialogPremium")
                } else {
                    showToast("Altere a velocidade após iniciar o áudio...")
                }
            }
        }
    }


    /**
     * Both play icons switch together, so the mini bar and the full toolbar always match.
     */
    override fun playerPaused() {
        findViewById<ImageView>(R.id.play_pause).setImageResource(R.drawable.play)
        findViewById<ImageView>(R.id.mini_play_pause).setImageResource(R.drawable.play)
    }

    override fun playerPlay() {
        findViewById<ImageView>(R.id.play_pause).setImageResource(R.drawable.paused)
        findViewById<ImageView>(R.id.mini_play_pause).setImageResource(R.drawable.paused)
    }

    /**
     * Loads a list into the player sheet. tracks and the position are stored before the empty
     * check, but album and the labels change only for a non-empty list. When playerData is given,
     * the seek bars also show its saved position.
     */
    override fun refreshPlayer(tracks: List<Track>, trackPosition: Int, album: Album?, playerData: PlayerData?) {
        findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.VISIBLE
        this.tracks = tracks
        this.currentTrackPosition = trackPosition
        if (tracks.isEmpty()) return
        val trackSel = tracks[trackPosition]
        this.album = album
        findViewById<TextView>(R.id.track_bottom_title).text = trackSel.title
        findViewById<TextView>(R.id.track_name).text = trackSel.title
        findViewById<TextView>(R.id.track_bottom_course).text = trackSel.teachers.teacherToString()
        findViewById<TextView>(R.id.track_title).text = trackSel.title
        findViewById<TextView>(R.id.track_course).text = trackSel.teachers.teacherToString()
        Picasso.get()
                .load(this.album?.image_url)
                .placeholder(R.drawable.default_image)
                .fit()
                .centerCrop()
                .into(findViewById<ImageView>(R.id.album_image_thumb))
        Picasso.get()
                .load(this.album?.image_url)
                .placeholder(R.drawable.default_image)
                .fit()
                .centerCrop()
                .into(findViewById<ImageView>(R.id.image_main))

        playerData?.let {
            findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.VISIBLE
            refreshMiniPlayer(it, trackSel.duration)
        }

    }

    /**
     * initializeSeekBar sets the ranges from the media player, and these are then overwritten with
     * the saved duration and position, so a restored track shows where it stopped before it plays.
     * For example, a saved seekBar of 90000 out of 300000 shows the bar about a third filled.
     */
    private fun refreshMiniPlayer(playerData: PlayerData, duration: Long) {
        initializeSeekBar()
        findViewById<SeekBar>(R.id.musicSeekBar).max = playerData.duration
        findViewById<ProgressBar>(R.id.musicSeekBarMini).max = playerData.duration
        findViewById<TextView>(R.id.remaining_time).text = ChangeMiliToHour.transform(playerData.duration.toLong())

        findViewById<SeekBar>(R.id.musicSeekBar).progress = playerData.seekBar
        findViewById<ProgressBar>(R.id.musicSeekBarMini).progress = playerData.seekBar
        findViewById<TextView>(R.id.current_time).text = ChangeMiliToHour.transform(playerData.seekBar.toLong())
    }

    private fun configureTrackBackwards() {
        findViewById<ImageView>(R.id.track_backwards).setOnClickListener {
            playBackWardsTrack()
        }
    }

    private fun configureRewind() {
        findViewById<ImageView>(R.id.rewind).setOnClickListener {
            PlayerManager.rewind()
        }
    }

    private fun configureFoward() {
        findViewById<ImageView>(R.id.forward).setOnClickListener {
            PlayerManager.foward()
        }
    }

    private fun configureTrackForward() {
        findViewById<ImageView>(R.id.track_forward).setOnClickListener {
            playNextForward()
        }
    }

    /**
     * Steps back one track, and does nothing at position 0. An unplayable previous track hands
     * over to searchBackPlayable. A downloaded previous track plays at once. Otherwise its URL is
     * fetched for playback, with the position already moved.
     */
    fun playBackWardsTrack() {
        if (tracks.size > currentTrackPosition - 1 && currentTrackPosition != 0) {
            if (tracks.isNotEmpty()) {
                if (tracks[currentTrackPosition - 1].playable.not()) {
                    searchBackPlayable(tracks)
                    return
                }
                currentTrackPosition--
                if (tracks[currentTrackPosition].dowloaded) {
                    presenter?.playTrack(tracks, currentTrackPosition, album)
                    if (supportFragmentManager.fragments.isNotEmpty()) {
                        if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
                            (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(tracks[currentTrackPosition])
                        }
                    }
                } else {
                    album?.let {
                        isGetUrlTrackPlay = true
                        presenter?.getTrackUrl(TrackUrlRequest(trackId = tracks[currentTrackPosition].id,
                                                               album_id = it.id))
                    }
                }
            }
        }

    }

    /**
     * Indexes from previousIndex down are visited until the first playable one, which is played or
     * has its URL fetched: the last playable track before the current one.
     */
    private fun searchBackPlayable(tracks: List<Track>) {
        // previousIndex is the first index holding an entry equal to the previous track. For five
        // tracks at position 3 with track 2 unplayable, the scan visits 2, 1 and 0 and stops at
        // the first playable one.
        val previousIndex = tracks.indexOf(tracks[currentTrackPosition - 1])
        for (index in previousIndex downTo 0) {
            val track = tracks[index]
            if (index <= previousIndex) {
                if (track.playable) {
                    currentTrackPosition = index
                    if (tracks[currentTrackPosition].dowloaded) {
                        presenter?.playTrack(tracks, currentTrackPosition, album)
                        if (supportFragmentManager.fragments.isNotEmpty()) {
                            if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
                                (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(tracks[currentTrackPosition])
                            }
                        }
                    } else {
                        album?.let {
                            isGetUrlTrackPlay = true
                            presenter?.getTrackUrl(TrackUrlRequest(trackId = tracks[currentTrackPosition].id,
                                                                   album_id = it.id))
                        }
                    }
                    break
                }
            }
        }
        // The premium dialog follows every scan while the window has focus, whether or not a
        // playable track was found.
        if (hasWindowFocus()) {
            PremiumDialogFragment.showDialog(supportFragmentManager)
        }
    }

    /**
     * Steps forward one track and does nothing at the last one; otherwise it handles the same
     * three cases as playBackWardsTrack.
     */
    fun playNextForward() {
        if (tracks.size > currentTrackPosition + 1 && tracks.isNotEmpty()) {
            if (tracks[currentTrackPosition + 1].playable.not()) {
                searchNextPlayable(tracks)
                return
            }
            currentTrackPosition++
            if (tracks[currentTrackPosition].dowloaded) {
                presenter?.playTrack(tracks, currentTrackPosition, album)
                if (supportFragmentManager.fragments.isNotEmpty()) {
                    if (supportFragmentManager.fragments.first() is AlbumDetailFragment) {
                        (supportFragmentManager.fragments.first() as AlbumDetailFragment).refreshTrackList(tracks[currentTrackPosition])
                    }
                }
            } else {
                album?.let {
                    isGetUrlTrackPlay = true
                    presenter?.getTrackUrl(TrackUrlRequest(trackId = tracks[currentTrackPosition].id,
                                                           album_id = it.id))
                }
            }
        }
    }


    /**
     * Scans the indexes after nextIndex and picks only the first playable one, with indexChange
     * counting the pick. The URL is always fetched for playback, whatever the downloaded flag
     * says. For example, with five tracks at position 0 and track 1 unplayable, track 2 is picked
     * if playable, then 3, and so on; if none is playable, the position stays.
     */
    private fun searchNextPlayable(tracks: List<Track>) {
        var indexChange = 0
        val nextIndex = tracks.indexOf(tracks[currentTrackPosition + 1])
        tracks.forEachIndexed { index, track ->
            if (index > nextIndex) {
                if (track.playable) {
                    if (indexChange == 0) {
                        currentTrackPosition = index
                        album?.let {
                            isGetUrlTrackPlay = true
                            presenter?.getTrackUrl(TrackUrlRequest(trackId = tracks[index].id,
                                                                   album_id = it.id))
                        }
                        indexChange++
                    }
                }
            }
        }
        if (hasWindowFocus()) {
            PremiumDialogFragment.showDialog(supportFragmentManager)
        }
    }

    private fun controlSpeedPlayer() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The full player's speed button becomes visible only on API 23 and above, and it
                // is hidden or shown by the layout otherwise.
                findViewById<TextView>(R.id.button_control_speed).visibility = View.VISIBLE
                findViewById<TextView>(R.id.button_control_speed).setOnClickListener {
                    if (PlayerManager.mediaPlayer.isPlaying) {
                        ControlSpeedDialogFragment.newInstance().show(supportFragmentManager, "showDialogPremium")
                    } else {
                        showToast("Altere a velocidade após iniciar o áudio...")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the list, position, album, and the media player's current position and duration for
     * setUpLastList. Without an album, the sheet is hidden and nothing is saved. Errors are only
     * printed.
     */
    private fun persistPlayer() {
        try {
            if (album != null) {
                findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.VISIBLE
                saveTrackList(PlayerData(tracks, currentTrackPosition, album, PlayerManager.mediaPlayer.currentPosition, PlayerManager.mediaPlayer.duration))
            } else {
                findViewById<ConstraintLayout>(R.id.track_layout).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the downloaded and favorite flags from PlayerManager.trackPlay into every list entry
     * equal to it, because the sheet's buttons change the player's track.
     */
    private fun updateFieldsTrackPlay() {
        tracks.forEach { track ->
            PlayerManager.trackPlay?.let {
                if (track == PlayerManager.trackPlay) {
                    track.dowloaded = it.dowloaded
                    track.favorite = it.favorite
                }
            }
        }
    }

    /**
     * Shows the error toast and logs ERRO_TOCAR_FAIXA with the track id, which is the text "null"
     * when no track is given.
     */
    override fun errorExecuteTrack(track: Track?) {
        showToast(getString(R.string.error_execute_track))
        logEventWithParams(ERRO_TOCAR_FAIXA, track?.id.toString())
    }
}

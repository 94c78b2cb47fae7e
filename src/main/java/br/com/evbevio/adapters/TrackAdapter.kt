/*
 * Binds one album section's tracks to RecyclerView rows and routes row actions (play, like, mark
 * heard, download and remove download) to the OnItemClickListener, while mirroring each result on
 * the row itself. onBindViewHolder hands each Track to ViewHolder.bind. That method styles title,
 * selection, lock state, like and heard controls, and installs click listeners that capture that
 * Track. Selection and download flags live on the shared Track objects in tracks, so a change made
 * by one click is seen by later binds. Like and heard changes are also written to the local
 * database through updateTrack. The host context must be a MainActivity and onRefreshDetailAdapter
 * an AlbumDetailAdapter, since both are cast without checks.
 */
package br.com.evbevio.adapters

import android.app.AlertDialog
import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import br.com.evbevio.R
import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Section
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.teacherToString
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.dao.TrackDao
import br.com.evbevio.persistence.entity.TrackEntity
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.ui.album.PremiumDialogFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.CURTIU_FAIXA
import br.com.evbevio.util.DESCURTIU_FAIXA
import br.com.evbevio.util.MARCOU_FAIXA_COMO_ESCUTADA
import br.com.evbevio.util.MARCOU_FAIXA_COMO_NAO_ESCUTADA
import br.com.evbevio.util.deleteFile
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getPathToTrack
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.logEventWithParams
import br.com.evbevio.util.widget.LikeButton

import com.airbnb.lottie.LottieAnimationView

import org.jetbrains.anko.doAsync

/**
 * Holds the tracks of one section of one album. albumId is parsed with toInt whenever a request or
 * database row is built, so it must be a decimal integer string. A null tracks list shows no rows.
 * As MainActivity.OnActionPlayer, it receives selectTrack calls once a bind has registered it with
 * the activity.
 */
class TrackAdapter(
    val tracks: MutableList<Track>?,
    private val context: Context,
    var onClickListener: OnItemClickListener,
    val albumId: String,
    val section: Section,
    val onRefreshDetailAdapter: OnRefreshDetailAdapter,
    val sectionNumber: Int?
): androidx.recyclerview.widget.RecyclerView.Adapter<TrackAdapter.ViewHolder>(), MainActivity.OnActionPlayer {

    /**
     * Callbacks the host supplies. The adapter updates its own row views and Track flags, and
     * leaves network, playback and storage work to these methods.
     */
    interface OnItemClickListener {
        fun onClickItem(track: Track)

        fun onClickDownloadButton(likedTrack: Track, section: Section)

        fun onClickFavoriteLike(favoritesLikeRequest: FavoritesLikeRequest)
        fun onClickFavoriteDislike(favoritesLikeRequest: FavoritesLikeRequest)
        fun onClickNextPlayableItem(track: Track)
        fun showDialogPremium()
        fun updateTrackRemovedOffline(track: Track)
        fun onClickTrackHeard(trackHeardRequest: TrackHeardRequest)
    }

    interface OnRefreshDetailAdapter {
        fun onSelectTrack()
    }

    /**
     * Inflates each row without attaching it to the parent, since RecyclerView attaches it itself.
     * The second parameter is the view type, not a position.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_track_playlist, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so this returns 0 and bind is never reached.
        return tracks?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(tracks?.get(position), position)
    }

    /**
     * configureSelected calls this only when the bound track is selected. The loop turns the
     * holder's title and subtitle blue if any track in the list is selected. Its lambda returns
     * true so that all visits every element instead of stopping early.
     */
    private fun changeLayoutSelectedSingle(holder: ViewHolder) {
        tracks?.all { track ->
            if (track.selected) {
                holder.textTrackTitle?.setTextColor(ContextCompat.getColor(context, R.color.light_royal_blue))
                holder.textTrackSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.light_royal_blue))
            }
            true
        }
    }

    private fun changeLayoutDownloaded(holder: ViewHolder, track: Track) {
        // The views and click listener of this holder are set for `track` only.
            if (track.dowloaded) {
                // A downloaded row hides the spinner and shows the downloaded icon. Tapping it
                // asks to remove the file, unless a whole-album download is running.
                holder.progressBarTrack?.visibility = View.INVISIBLE
                holder.imageViewDownload?.visibility = View.VISIBLE
                holder.imageViewDownload?.setImageResource(R.drawable.ic_downloaded)
                holder.btnDownload?.setOnClickListener {
                    // Removal is blocked while AlbumDetailAdapter reports an album-wide download
                    // in progress; the user only gets a dialog to dismiss.
                    if ((onRefreshDetailAdapter as AlbumDetailAdapter).downloadAlbumInProgress) {
                        alertRemoveDownloadOnProgress()
                    } else {
                        // The in-progress flag and section id are set before the dialog, so the
                        // Track carries them to removeDownload and updateTrackRemovedOffline.
                        track.dowloadedInProgress = true
                        track.sectionId = section.id
                        alertRemoveDownload(holder, track)
                    }
                }
                // Runs at bind time, after the listener is installed, so a downloaded track is not
                // shown as still downloading.
                track.dowloadedInProgress = false
            }
    }

    /**
     * Shows a confirm dialog. Only the remove button deletes the file, resets the row to the
     * download icon and its accessibility tag, and closes the dialog. Cancel just dismisses it.
     */
    internal fun alertRemoveDownload(holder: ViewHolder, track: Track) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_remove_download, null)
        val cancel = dialogView.findViewById<TextView>(R.id.textViewCancel)
        val remove = dialogView.findViewById<TextView>(R.id.textViewRemove)
        val dialogBuilder = AlertDialog.Builder(context).setView(dialogView).create()
        cancel.setOnClickListener { dialogBuilder.dismiss() }
        remove.setOnClickListener {
            removeDownload(track, holder)
            holder.btnDownload?.contentDescription = "downloadButton{nonDownloaded}"
            dialogBuilder.dismiss()
        }
        dialogBuilder.show()
    }

    /**
     * Info-only dialog, shown when a per-track download or removal is tapped during an album
     * download. It has just a cancel button.
     */
    internal fun alertRemoveDownloadOnProgress() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_remove_download_progress, null)
        val cancel = dialogView.findViewById<TextView>(R.id.textViewCancel)
        val dialogBuilder = AlertDialog.Builder(context).setView(dialogView).create()
        cancel.setOnClickListener { dialogBuilder.dismiss() }
        dialogBuilder.show()
    }

    /**
     * Deletes the local file, clears the downloaded flag on the matching list entry, notifies the
     * listener, and swaps the row back to a fresh download handler.
     */
    private fun removeDownload(track: Track, holder: ViewHolder) {
        try {
            // The file name joins the user id, the media with every slash removed, and the track
            // id. For example, media "a/b.mp3" and id 7 give idUser + "ab.mp3" + "7", looked up
            // under albumId. Any exception while building the path or deleting is caught, and the
            // list and row are still updated.
            val idUser = MainApplication.application.getIdUser()
            val media = track.media.replace("/", "")
            val path = getPathToTrack(idUser + media + track.id, albumId)
            deleteFile(path)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("deleteFile", Unit.toString())
        }

        // Matching uses Track's equals. Every equal entry is marked not downloaded, and the
        // lambda's true keeps all iterating.
        tracks?.all { item ->
            if (item == track){
                item.dowloaded = false
            }
            true
        }

        onClickListener.updateTrackRemovedOffline(track)
        holder.imageViewDownload?.visibility = View.VISIBLE
        holder.imageViewDownload?.setImageResource(R.drawable.ic_download)
        // Re-arms the button so the same row can start a new download without waiting for a
        // rebind.
        setOnclickDownload(holder, track)
    }

    /**
     * Unlike the handler in configureDownloaded, this one does not show the spinner. It only flags
     * the Track and asks the listener to download it.
     */
    private fun setOnclickDownload(holder: ViewHolder, track: Track) {
        holder.btnDownload?.setOnClickListener {
            if ((onRefreshDetailAdapter as AlbumDetailAdapter).downloadAlbumInProgress) {
                alertRemoveDownloadOnProgress()
            } else {
                track.dowloadedInProgress = true
                onClickListener.onClickDownloadButton(track, section)
            }
        }
    }

    /**
     * Leaves selected true exactly on tracks whose id equals trackId. If none matches, no track
     * stays selected; if several share the id, all are selected. notifyDataSetChanged then rebinds
     * every row so the colours follow the flags.
     */
    fun selectSingle(trackId: Int) {
        tracks?.all { track ->
            track.selected = false
            true
        }
        tracks?.all { track ->
            track.selected = trackId == track.id
            true
        }
        notifyDataSetChanged()
    }

    /**
     * Player callback from MainActivity. It updates the selection, lets the detail adapter
     * refresh, then rebinds the rows again.
     */
    override fun selectTrack(trackId: Int) {
        selectSingle(trackId)
        onRefreshDetailAdapter.onSelectTrack()
        notifyDataSetChanged()
    }

    /**
     * Views are looked up once per holder in init. Every field is nullable because findViewById
     * returns null when the layout lacks the id, and all uses go through safe calls.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var textTrackTitle: TextView? = null
        var textTrackSubTitle: TextView? = null
        var imagePlayOrLocked: ImageView? = null
        var btnDownload: RelativeLayout? = null
        var progressBarTrack: ProgressBar? = null
        var likeButton: LikeButton? = null
        var imageViewDownload: LottieAnimationView? = null
        var line: View? = null
        var trackItem: ConstraintLayout? = null
        var btnHeard: RelativeLayout? = null
        var imageViewHeard: ImageView? = null

        init {

            trackItem = itemView.findViewById(R.id.track_item)
            line = itemView.findViewById(R.id.view2)
            imagePlayOrLocked = itemView.findViewById(R.id.imageView)
            textTrackTitle = itemView.findViewById(R.id.textTrackTitle)
            textTrackSubTitle = itemView.findViewById(R.id.textTrackSubTitle)
            btnDownload = itemView.findViewById(R.id.btnDownload)
            progressBarTrack = itemView.findViewById(R.id.progressBarTrack)
            imageViewDownload = itemView.findViewById(R.id.imageViewDownload)
            likeButton = itemView.findViewById(R.id.likeButton)
            btnHeard = itemView.findViewById(R.id.btnHeard)
            imageViewHeard = itemView.findViewById(R.id.imageViewHeard)
        }

        /**
         * A null track only gets its accessibility tag, leaving whatever the recycled holder
         * showed before.
         */
        fun bind(track: Track?, trackPosition: Int) {
            // Tags the row for UI tests; for example, position 3 gives "trackCell{3}".
            trackItem?.contentDescription = "trackCell{$trackPosition}"

            track?.let {
                (context as MainActivity).listenerPlayer = this@TrackAdapter

                // Just before this, each bind registers this adapter as the activity's player
                // listener, so selectTrack calls go to whichever adapter bound a row last. The
                // separator above the row is hidden only at position 0.
                line?.visibility = if (trackPosition == 0) View.GONE else View.VISIBLE

                textTrackTitle?.text = track.title
                // The subtitle joins teacher names with the duration from
                // DateUtils.formatElapsedTime, which reads seconds: a duration of 125 shows as
                // "02:05".
                textTrackSubTitle?.text = "${track.teachers.teacherToString()} - ${DateUtils.formatElapsedTime(track.duration)}"


                // Only the visual state and tag are set here. The like listener is installed
                // later, in setLocked, and only for playable tracks.
                if (track.favorite) {
                    likeButton?.contentDescription = context.getString(R.string.likeButtonLiked)
                    likeButton?.setLike()
                } else {
                    likeButton?.contentDescription = context.getString(R.string.likeButtonNonLiked)
                    likeButton?.setDislike()
                }


                // Selection colour is applied before setLocked, which overrides it with grey for
                // locked tracks.
                configureSelected(track)

                configureViewItemClick(track)


                // Marks as selected the list entry that matches PlayerManager.trackPlay on both id
                // and sectionId, so the same track in another section is not highlighted. It then
                // reapplies selection styling to the bound track.
                tracks?.all { listTrack ->
                    if(PlayerManager.trackPlay?.id == listTrack.id) {
                        if (PlayerManager.trackPlay?.sectionId == listTrack.sectionId) {
                            listTrack.selected = true
                            configureSelected(track)
                        }
                    }

                    return@all true
                }

                // For a track that is not playable, the item click set by configureViewItemClick
                // opens the premium dialog and plays the next playable track.
                setLocked(track)

                // Done last in bind, so the heard listeners on this recycled holder capture the
                // current track.
                configureHeardButton(track)

            }
        }

        /**
         * Shows the heard state as an active or inactive check. Both the image and the surrounding
         * button toggle it, and each tap flips the flag, tells the listener and saves the Track to
         * the database.
         */
        private fun configureHeardButton(track: Track) {

            if (track.heard)
            {
                imageViewHeard?.setImageResource(R.drawable.check_active)
                imageViewHeard?.contentDescription = context.getString(R.string.listenedButtonListened)
                btnHeard?.contentDescription = context.getString(R.string.listenedButtonListened)
            }
            else
            {
                imageViewHeard?.contentDescription = context.getString(R.string.listenedButtonNonListened)
                btnHeard?.contentDescription = context.getString(R.string.listenedButtonNonListened)
                imageViewHeard?.setImageResource(R.drawable.check_inactive)
            }

            imageViewHeard?.setOnClickListener{
                onClickHeard(track)
                updateTrack(track)
            }

            btnHeard?.setOnClickListener{
                onClickHeard(track)
                updateTrack(track)
            }

        }

        /**
         * Toggles track.heard, updates the icon and tags, logs an analytics event, and sends a
         * TrackHeardRequest with the new value. albumId.toInt() throws NumberFormatException for a
         * non-numeric id.
         */
        fun onClickHeard(track: Track){


            if (!track.heard)
            {
                logEvent(MARCOU_FAIXA_COMO_ESCUTADA)
                track.heard = true
                imageViewHeard?.setImageResource(R.drawable.check_active)
                onClickListener.onClickTrackHeard(TrackHeardRequest(track.id, albumId.toInt(),true))
                imageViewHeard?.contentDescription = context.getString(R.string.listenedButtonListened)
                btnHeard?.contentDescription = context.getString(R.string.listenedButtonListened)
            }
            else
            {
                logEvent(MARCOU_FAIXA_COMO_NAO_ESCUTADA)
                track.heard = false
                imageViewHeard?.setImageResource(R.drawable.check_inactive)
                onClickListener.onClickTrackHeard(TrackHeardRequest(track.id, albumId.toInt(),false))
                imageViewHeard?.contentDescription = context.getString(R.string.listenedButtonNonListened)
                btnHeard?.contentDescription = context.getString(R.string.listenedButtonNonListened)

            }

        }

        /**
         * Only playable tracks get like and download handlers. Locked tracks are greyed out, their
         * like button is disabled and the download icon shows as unavailable; a playable track
         * undoes that on a recycled holder.
         */
        private fun setLocked(track: Track) {
            if (track.playable) {
                likeButton?.isEnabled = true
                likeButton?.findViewById<ImageView>(R.id.imgLike)?.imageTintList = null
                imageViewDownload?.imageTintList = null
                // Both arguments are the same Track, so the like and download handlers update the
                // object they read from.
                configureLikedButton(track, track)
                configureDownloaded(track, track)
                imagePlayOrLocked?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play))
            } else {
                likeButton?.isEnabled = false
                imagePlayOrLocked?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.locked))

                // Grey text overrides any selection colour set earlier in bind.
                textTrackTitle?.setTextColor(ContextCompat.getColor(context, R.color.brownish_gray_50))
                textTrackSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.brownish_gray_50))
                imageViewDownload?.imageTintList = ContextCompat.getColorStateList(context, R.color.brownish_gray_50)
                likeButton?.setAlpha()
                progressBarTrack?.visibility = View.INVISIBLE
                imageViewDownload?.visibility = View.VISIBLE
                imageViewDownload?.setImageResource(R.drawable.ic_not_download)
            }
        }

        /**
         * A playable row starts playback through the listener, turns blue at once, asks
         * AlbumDetailAdapter to refresh its lists, and becomes PlayerManager.trackPlay, which
         * later binds use to mark the selection. A locked row asks the listener for the next
         * playable track and shows the premium dialog, which needs context to be a MainActivity.
         */
        private fun configureViewItemClick(track: Track) {
            itemView.setOnClickListener {
                if (track.playable) {
                    onClickListener.onClickItem(track)
                    textTrackTitle?.setTextColor(ContextCompat.getColor(context, R.color.light_royal_blue))
                    textTrackSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.light_royal_blue))
                    (onRefreshDetailAdapter as AlbumDetailAdapter).refreshTrackList(track)
                    PlayerManager.trackPlay = track
                } else {
                    onClickListener.onClickNextPlayableItem(track)
                    (context as MainActivity).let { PremiumDialogFragment.showDialog(it.supportFragmentManager) }
                }
            }
        }

        /**
         * Rows that are not selected are reset to grey, so a recycled holder does not keep a
         * previous row's blue.
         */
        private fun configureSelected(track: Track) {
            if (track.selected) {
                changeLayoutSelectedSingle(this)
            } else {
                textTrackTitle?.setTextColor(ContextCompat.getColor(context, R.color.brownish_gray))
                textTrackSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.brownish_gray))
            }
        }

        /**
         * For a track that is not downloaded, the tap handler shows the spinner at once and starts
         * the download, unless an album download is running. At bind time, the spinner is shown
         * again while dowloadedInProgress stays true, so scrolling does not lose it.
         */
        private fun configureDownloaded(track: Track, downloadTrack: Track) {
            if (track.dowloaded) {
                // Accessibility tags name the download state for UI tests; alertRemoveDownload
                // resets it to nonDownloaded.
                btnDownload?.contentDescription = "downloadButton{downloaded}"
                changeLayoutDownloaded(this, downloadTrack)
            } else {
                btnDownload?.contentDescription = "downloadButton{nonDownloaded}"

                btnDownload?.setOnClickListener {
                    if ((onRefreshDetailAdapter as AlbumDetailAdapter).downloadAlbumInProgress) {
                        alertRemoveDownloadOnProgress()
                    } else {
                        downloadTrack.dowloadedInProgress = true
                        setupProgress()
                        onClickListener.onClickDownloadButton(downloadTrack, section)
                    }
                }
                if (!track.dowloadedInProgress) {
                    progressBarTrack?.visibility = View.INVISIBLE
                    imageViewDownload?.visibility = View.VISIBLE
                    imageViewDownload?.setImageResource(R.drawable.ic_not_download)
                } else {
                    setupProgress()
                }
            }
        }

        /**
         * Hides the download icon and shows an indeterminate spinner in its place. The icon
         * returns only when a later bind or removeDownload resets the row.
         */
        internal fun setupProgress() {
            imageViewDownload?.visibility = View.INVISIBLE
            progressBarTrack?.isIndeterminate = true
            progressBarTrack?.visibility = View.VISIBLE
        }

        /**
         * Each toggle logs the event and sends a like or dislike request keyed by track and album
         * id. It then stores the new favorite value and saves it in the background.
         */
        private fun configureLikedButton(likedTrack: Track, track: Track) {
            likeButton?.setOnCheckedListener { checked ->
                if (checked) {
                    likeButton?.contentDescription = context.getString( R.string.likeButtonLiked)

                    logEventWithParams(CURTIU_FAIXA, track.id.toString())
                    onClickListener.onClickFavoriteLike(FavoritesLikeRequest(track.id, albumId.toInt()))
                    likedTrack.favorite = checked
                    updateTrack(likedTrack)
                } else {
                    likeButton?.contentDescription = context.getString(R.string.likeButtonNonLiked)
                    logEventWithParams(DESCURTIU_FAIXA, track.id.toString())
                    onClickListener.onClickFavoriteDislike(FavoritesLikeRequest(track.id, albumId.toInt()))
                    likedTrack.favorite = checked
                    updateTrack(likedTrack)
                }
                if (track == PlayerManager.trackPlay) {
                    PlayerManager.trackPlay = track
                }
            }
        }

        /**
         * Runs on a background thread through Anko's doAsync, so the database write stays off the
         * UI thread. The row copies the Track's fields, but takes the section id and album id from
         * the adapter, so the track is stored under this adapter's section.
         */
        fun updateTrack(track: Track)
        {
            doAsync {

                val trackDao: TrackDao = DataBaseClient.dataBase().trackDao()
                trackDao.updateTrack(

                    TrackEntity(
                        track.id,
                        track.title,
                        track.duration,
                        track.media,
                        track.description,
                        track.selected,
                        track.dowloaded,
                        track.media_url,
                        track.playable,
                        track.favorite,
                        track.heard,
                        section.id,
                        albumId.toInt()
                    )

                )
            }
        }
    }

}

/*
 * Shows an album as a list of expandable section rows, each holding a nested RecyclerView whose
 * TrackAdapter lists that section's tracks. Outside callers change track flags (download progress,
 * downloaded, selected) in place on the shared section list and then call notifyDataSetChanged, so
 * every rebind builds a new TrackAdapter and runs the expand logic again. The openTracks and
 * trackPlay fields decide whether a rebound row looks for the playing track and selects it. The
 * inner ViewHolder passes the TrackAdapter callbacks it implements on to the listener given to
 * this adapter.
 */
package br.com.evbevio.adapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evbevio.R
import br.com.evbevio.model.Album
import br.com.evbevio.model.Section
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.player.PlayerManager

/**
 * The adapter also serves as the refresh callback handed to each row's TrackAdapter, so a nested
 * list can reach onSelectTrack below.
 */
class AlbumDetailAdapter(
    val section: ArrayList<Section>,
    private val context: Context,
    var onItemClickListener: TrackAdapter.OnItemClickListener,
    val album: Album,
) : RecyclerView.Adapter<AlbumDetailAdapter.ViewHolder>(), TrackAdapter.OnRefreshDetailAdapter {
    /**
     * Overwritten on every bind, so it points at the nested adapter of the row bound last, not one
     * per section.
     */
    var trackAdapter: TrackAdapter? = null

    /**
     * Only ever set to true in this class; once set, each bind also runs openAndSelect for its
     * section.
     */
    var openTracks: Boolean = false
    var trackPlay: Track? = null
    var downloadAlbumInProgress: Boolean = false

    /**
     * Overwritten by each onCreateViewHolder, so with rows 0, 1 and 2 created it points at row 2's
     * holder only.
     */
    var viewHolder: ViewHolder? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        viewHolder = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_album_playlist, viewGroup, false), context, album,
            onItemClickListener,
            this
        )
        return viewHolder as ViewHolder
    }

    override fun getItemCount(): Int {
        return section.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(section[position], section[position].tracks?.size, position)
    }

    /**
     * Track ids are matched across all sections, so a matching track in any section gets the new
     * percent. With downloadAlbum false the other tracks keep their in-progress flag, so several
     * tracks can show as downloading at once.
     */
    fun setDownloading(trackId: Int, percentDownloaded: Float = 0f, downloadAlbum: Boolean = false) {
        openTracks = true
        for (i in 0 until section.size) {
            for (j in 0 until (section[i].tracks?.size ?: 0)) {
                if (trackId == section[i].tracks!![j].id) {

                    section[i].tracks!![j].percentDownloaded = percentDownloaded

                    section[i].tracks!![j].dowloadedInProgress = true
                } else {
                    if (downloadAlbum)
                        section[i].tracks!![j].dowloadedInProgress = false
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the in-progress flag on every track, then notifies both this list and the last nested
     * adapter directly.
     */
    fun setDownloadingCancel() {
        for (i in 0 until section.size) {
            for (j in 0 until (section[i].tracks?.size ?: 0)) {
                section[i].tracks!![j].dowloadedInProgress = false
            }
        }
        notifyDataSetChanged()

        trackAdapter?.apply {
            notifyDataSetChanged()
        }
    }

    /**
     * Marks the matching track as downloaded and no longer in progress; percentDownloaded is left
     * as it was.
     */
    fun setDownloaded(trackId: Int) {
        openTracks = true
        for (i in 0 until section.size) {
            for (j in 0 until (section[i].tracks?.size ?: 0)) {
                if (trackId == section[i].tracks!![j].id) {
                    section[i].tracks!![j].dowloaded = true
                    section[i].tracks!![j].dowloadedInProgress = false

                }
            }
        }
        notifyDataSetChanged()
    }

    fun playAndOpenTrack(track: Track) {
        trackPlay = track
        openTracks = true
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows, then pushes the update into the last created holder only.
     */
    fun refreshTrackList(track: Track) {
        trackPlay = track
        openTracks = true
        notifyDataSetChanged()
        viewHolder?.refreshTrackList(track)
    }

    /**
     * Clears the selected flag on every track in every section before all rows are rebound.
     */
    override fun onSelectTrack() {
        for (i in 0 until section.size) {
            for (j in 0 until (section[i].tracks?.size ?: 0)) {
                section[i].tracks!![j].selected = false

            }
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        itemView: View, var context: Context,
        var album: Album,
        private val onItemClickListener: TrackAdapter.OnItemClickListener,
        private val onRefreshDetailAdapter: TrackAdapter.OnRefreshDetailAdapter,
    ) : RecyclerView.ViewHolder(itemView), TrackAdapter.OnItemClickListener {
        private var titleSection: TextView? = null
        private var counter: TextView? = null
        private var layoutChild: ConstraintLayout? = null
        private var imgArrow: ImageView? = null
        private var titleSectionChild: TextView? = null
        private var rvTracksPlayList: RecyclerView? = null

        var isShowTrack: Boolean = false
        /**
         * Never changed in this class, so bind always passes false to openTracks.
         */
        var isTrackDownloaded: Boolean = false


        /**
         * A tap calls openTracks(true), which collapses the row if it is visible and otherwise
         * expands it.
         */
        init {
            bindView(itemView)
            itemView.setOnClickListener {
                openTracks(true)
            }
        }

        private fun bindView(view: View) {
            titleSection = view.findViewById(R.id.title_section)
            counter = view.findViewById(R.id.counter)
            layoutChild = view.findViewById(R.id.layout_child)
            imgArrow = view.findViewById(R.id.img_arrow)
            titleSectionChild = view.findViewById(R.id.title_section_child)
            rvTracksPlayList = view.findViewById(R.id.rvTracksPlayList)
        }

        fun bind(section: Section, tracksSize: Int?, position: Int) {
            configureFields(section, tracksSize)
            configureTrackAdapter(section, position)
            // With false, applyAnimation takes its show branch, so the row ends up visible even
            // though configureFields hid it just before.
            openTracks(isTrackDownloaded)

            if (openTracks)
                openAndSelect(section)
        }

        private fun configureFields(section: Section, tracksSize: Int?) {
            layoutChild?.visibility = View.GONE
            titleSection?.text = section.title
            counter?.text = "(${tracksSize})"
            if (!section.description.isNullOrEmpty()) {
                titleSectionChild?.text = section.description
                titleSectionChild?.visibility = View.VISIBLE
            } else {
                titleSectionChild?.visibility = View.GONE
            }
        }

        /**
         * Before the nested adapter is replaced, each new track copies dowloadedInProgress from an
         * equal track (==) in the old adapter, so a running download indicator survives the
         * rebind.
         */
        private fun configureTrackAdapter(section: Section, position: Int? = 0) {
            // Keep the download-in-progress state from the adapter being replaced
            section.tracks?.forEach { track ->
                if (rvTracksPlayList?.adapter != null) {
                    (rvTracksPlayList?.adapter as TrackAdapter).tracks?.forEach { shownTrack ->
                        if (track == shownTrack) {
                            track.dowloadedInProgress = shownTrack.dowloadedInProgress
                        }
                    }

                }
            }
            // A new TrackAdapter and layout manager are created on every bind.
            trackAdapter =
                TrackAdapter(
                    section.tracks, context, this, album.id.toString(), section,
                    onRefreshDetailAdapter, position
                )
            rvTracksPlayList?.layoutManager =
                LinearLayoutManager(
                    context
                )
            rvTracksPlayList?.adapter = trackAdapter

        }

        /**
         * Matches the playing track by id only; if this section holds it, the row is expanded and
         * only that track is selected.
         */
        private fun openAndSelect(section: Section) {
            section.tracks?.forEach { track ->
                if (track.id == trackPlay?.id) {
                    openTracks(false)
                    (rvTracksPlayList?.adapter as TrackAdapter).selectSingle(track.id)
                }
            }
        }

        /**
         * The flags are copied from PlayerManager.trackPlay, not from trackRefresh, and only onto
         * a track with the same id and sectionId; that match then expands the row.
         */
        fun refreshTrackList(trackRefresh: Track) {
            trackPlay = trackRefresh
            rvTracksPlayList?.adapter?.let { adapter ->
                (adapter as TrackAdapter).tracks?.let { tracks ->
                    tracks.forEach { track ->
                        PlayerManager.trackPlay?.let { trackPlay ->
                            if (trackPlay.id == track.id && trackPlay.sectionId == track.sectionId) {
                                track.favorite = trackPlay.favorite
                                track.dowloaded = trackPlay.dowloaded
                                track.heard = trackPlay.heard
                                adapter.notifyDataSetChanged()
                                openTracks(false)
                            }
                        }
                    }
                }
            }
        }


        /**
         * true works as a toggle (collapse when visible, otherwise show); false always shows.
         */
        fun openTracks(isTrackDownload: Boolean) {
            applyAnimation(imgArrow, layoutChild, isTrackDownload)
        }

        fun hideTracks() {
            layoutChild?.visibility = View.GONE
            isShowTrack = false
        }

        private fun showTracks() {
            layoutChild?.visibility = View.VISIBLE
            isShowTrack = true
        }


        /**
         * Both paths fade over 100 ms. On collapse the layout stays VISIBLE until onAnimationEnd
         * hides it and sets the arrow to 0°, and its alpha stays at 0. The show path sets VISIBLE
         * first, then fades back to alpha 1 and turns the arrow to 180°.
         */
        private fun applyAnimation(
            imageView: ImageView?,
            childLayout: ConstraintLayout?,
            isTrackDownload: Boolean
        ) {

            if (childLayout?.visibility == View.VISIBLE && isTrackDownload) {
                childLayout?.animate()?.alpha(0.0f)
                    ?.setDuration(100)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            hideTracks()
                            imageView?.rotation = 0f
                        }
                    })
            } else {
                showTracks()
                childLayout?.animate()
                    ?.alpha(1.0f)
                    ?.setDuration(100)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            imageView?.rotation = 180f
                        }
                    })
            }
        }

        /**
         * This and the overrides below pass each nested TrackAdapter callback unchanged to the
         * listener the outer adapter was built with.
         */
        override fun onClickFavoriteLike(favoritesLikeRequest: FavoritesLikeRequest) {
            onItemClickListener.onClickFavoriteLike(favoritesLikeRequest)
        }

        override fun onClickFavoriteDislike(favoritesLikeRequest: FavoritesLikeRequest) {
            onItemClickListener.onClickFavoriteDislike(favoritesLikeRequest)
        }

        override fun onClickDownloadButton(track: Track, section: Section) {
            onItemClickListener.onClickDownloadButton(track, section)
        }

        override fun onClickItem(track: Track) {
            onItemClickListener.onClickItem(track)
        }

        override fun showDialogPremium() {
            onItemClickListener.showDialogPremium()
        }

        override fun onClickNextPlayableItem(track: Track) {
            onItemClickListener.onClickNextPlayableItem(track)
        }

        override fun updateTrackRemovedOffline(track: Track) {
            onItemClickListener.updateTrackRemovedOffline(track)
        }

        override fun onClickTrackHeard(trackHeardRequest: TrackHeardRequest) {
            onItemClickListener.onClickTrackHeard(trackHeardRequest)
        }
    }


}

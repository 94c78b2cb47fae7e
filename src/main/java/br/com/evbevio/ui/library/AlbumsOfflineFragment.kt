/*
 * Lists the albums that have at least one downloaded track, read from the local database.
 * initControls first checks storage permission. If it is held, initControls shows the progress bar
 * and starts the load. If not, it shows the ooopsDownload panel and asks for permission, and a
 * later grant starts the load through onPermissionsGranted. getAlbumsOffline builds each Album on
 * a background thread with its teachers, sections and downloaded tracks, then on the main thread
 * either binds the list or shows the panel. The three view fields stay null until initControls
 * assigns them. Tapping an item replaces this screen with the album detail.
 */
package br.com.evbevio.ui.library

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.SeeAllAlbumsAdapter
import br.com.evbevio.model.Album
import br.com.evbevio.model.Teacher
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.toTeachers
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.showToast

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.uiThread

import pub.devrel.easypermissions.EasyPermissions

class AlbumsOfflineFragment : BaseFragment(), SeeAllAlbumsAdapter.OnItemClickListener,
    EasyPermissions.PermissionCallbacks {

    companion object {
        @JvmStatic
        fun newInstance(): AlbumsOfflineFragment = AlbumsOfflineFragment().apply { arguments = Bundle() }
    }

    /**
     * The list, progress bar and ooopsDownload panel are shared by the loading and display
     * methods, and each use goes through a safe call because these fields start null.
     */
    var seeAllRecycler: RecyclerView? = null

    var progress: ProgressBar? = null

    var ooopsDownload: ConstraintLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_albums_offline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    override fun initControls() {
        seeAllRecycler = view?.findViewById(R.id.seeAllRecycler)
        ooopsDownload = view?.findViewById(R.id.ooops_download)
        progress = view?.findViewById(R.id.progress)

        // Loading needs both read and write storage permission, but only write is requested below.
        // When the user answers, onRequestPermissionsResult passes the result to EasyPermissions.
        if (hasStoragePermission()) {
            progress?.visibility = View.VISIBLE
            getAlbumsOffline()
        } else {
            showOoopsDownload()
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.need_permission),
                AlbumDetailFragment.REQUEST_CODE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        requireActivity().apply {
            (this as MainActivity).changeStatusBarColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_theme
                )
            )
            removeToolbarTranslucent()
        }

        // initControls runs from onViewCreated, so view is set here; calling it earlier would make
        // the !! throw.
        view!!.findViewById<TextView>(R.id.title).text = getString(R.string.offline)

        view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        requireActivity().showToast(getString(R.string.need_permission))
        showOoopsDownload()
    }

    private fun hasStoragePermission(): Boolean {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return EasyPermissions.hasPermissions(requireContext(), *perms)
    }


    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    private fun configureRecyclerViewAlbums(albums: ArrayList<Album>) {
        // The load finishes asynchronously, so the fragment may already be detached; without this
        // check requireContext would throw.
        if (isAdded) {
            progress?.visibility = View.GONE
            seeAllRecycler?.visibility = View.VISIBLE
            ooopsDownload?.visibility = View.GONE
            val mAdapter = SeeAllAlbumsAdapter(
                requireContext(), albums, this
            )
            seeAllRecycler?.adapter = mAdapter
            seeAllRecycler?.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun onClickItem(albumId: Int) {
        replaceFragment(AlbumDetailFragment.newInstance(albumId))
    }

    private fun getAlbumsOffline() {
        doAsync {
            val albumsList = ArrayList<Album>()
            try {
                // Each album's teachers, sections and tracks are fetched with separate queries,
                // all on this background thread.
                for (albumEntity in DataBaseClient.dataBase().albumDao().getAlbumWithTrackOffline()) {
                    val album = albumEntity.toAlbum()
                    album.teachers = arrayListOf()
                    // distinctBy keeps one teacher per id when the album query returns duplicate
                    // rows.
                    for (teacherEntity in DataBaseClient.dataBase()
                        .teacherDao().getByAlbumId(album.id).distinctBy { it.id }) {
                        album.teachers?.add(teacherEntity.toTeachers())
                    }

                    album.sections = arrayListOf()
                    for (sectionEntity in DataBaseClient.dataBase()
                        .sectionDao().getByAlbumId(album.id)) {
                        album.sections?.add(sectionEntity.toSection())
                    }

                    album.sections?.forEach { section ->
                        section.tracks = arrayListOf()
                        for (track in DataBaseClient.dataBase().trackDao()
                            .getBySectionAndAlbumId(section.id, album.id)) {
                            val offlineTrack = track.toTrack()
                            // Only tracks flagged as downloaded are kept, so a section can end up
                            // with an empty track list.
                            if (offlineTrack.dowloaded) section.tracks?.add(offlineTrack)
                        }
                        section.tracks?.forEach { track ->
                            track.teachers = arrayListOf()
                            // Track teachers are looked up by both album id and track id.
                            for (teacherTrackEntity in DataBaseClient.dataBase()
                                .teacherDao().getByTrackId(album.id, track.id)) {
                                (track.teachers as MutableList<Teacher>?)?.add(teacherTrackEntity.toTeachers())
                            }
                        }
                        // The album is added at its first section with a downloaded track. The
                        // contains check stops it being added again. For example, with section A
                        // holding 2 downloaded tracks and section B holding 1, the album is added
                        // once, at A.
                        if (!section.tracks.isNullOrEmpty() && !albumsList.contains(album)) albumsList.add(
                            album
                        )
                    }
                }
                // An empty result and a successful non-empty result both end on the main thread:
                // the first shows the panel and the second binds the adapter.
                onComplete {
                    if (albumsList.isNotEmpty()) {
                        uiThread {
                            configureRecyclerViewAlbums(albumsList)
                        }
                    } else {
                        uiThread {
                            showOoopsDownload()
                        }
                    }
                }
            } catch (e: Exception) {
                uiThread {
                    showOoopsDownload()
                }
            }
        }
    }

    /**
     * The shared fallback for a missing permission, a denial, no downloaded albums or a load
     * error.
     */
    private fun showOoopsDownload() {
        progress?.visibility = View.GONE
        seeAllRecycler?.visibility = View.GONE
        ooopsDownload?.visibility = View.VISIBLE
    }

    /**
     * The load itself still runs on a background thread inside getAlbumsOffline.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        requireActivity().runOnUiThread {
            getAlbumsOffline()
        }
    }

}

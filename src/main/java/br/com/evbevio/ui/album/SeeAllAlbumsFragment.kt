/*
 * Shows a list of albums, taken either from an AlbumsByTeacher passed in the fragment arguments or
 * from a shelf that SeeAllAlbumsPresenter fetches for a tag id. onCreate reads the arguments, and
 * onViewCreated runs initControls, which looks up the views, creates and attaches the presenter,
 * then either fills the recycler at once or asks for the albums. The presenter calls back
 * showSkeleton, hideSkeleton, getAlbumsSuccess and onError, and tryAgain repeats the request.
 * Tapping an item opens AlbumDetailFragment through MainActivity.
 */
package br.com.evbevio.ui.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.SeeAllAlbumsAdapter
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.Shelf
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.ErrorFragment

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class SeeAllAlbumsFragment : BaseFragment(), SeeAlbumContract.View,
    SeeAllAlbumsAdapter.OnItemClickListener, ErrorFragment.OnErrorListener {

    var presenter: SeeAllAlbumsPresenter? = null

    private var mainActivity: MainActivity? = null
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var tagId: Int = 0
    private var albums: AlbumsByTeacher? = null
    private var seeAllRecycler: RecyclerView? = null
    private var title: TextView? = null
    private var album_toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tagId = it.getInt(TAG_ID)
            // When newInstance stored a null album set, this reads back null, so initControls
            // loads by tag instead.
            albums = it.getSerializable(ALBUMS) as AlbumsByTeacher?
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_see_all_albums, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    private fun configureToolbar() {
        album_toolbar?.setOnClickListener { mainActivity?.onBackPressed() }
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    override fun showSkeleton() {
        // Returns early when the fragment is no longer attached, so a late call from the presenter
        // never reaches requireView.
        if (!isAdded) return
        // Each call binds a new skeleton over rootView and keeps only the latest one, which
        // hideSkeleton hides.
        skeletonScreen = Skeleton.bind(requireView().findViewById<LinearLayout>(R.id.rootView))
            .color(R.color.white_80)
            .load(R.layout.skeleton_see_all_albums)
            .show()
    }

    override fun initControls() {
        // The cast requires the host activity to be MainActivity.
        mainActivity = activity as MainActivity
        // Makes tryAgain the retry handler after an error.
        onErrorListener = this

        album_toolbar = view?.findViewById(R.id.album_toolbar)
        seeAllRecycler = view?.findViewById(R.id.seeAllRecyclerView)
        title = view?.findViewById(R.id.title)

        // The presenter is attached before getAlbums runs, so showSkeleton and the results reach
        // this view.
        presenter = SeeAllAlbumsPresenter()
        presenter?.onViewAttached(this)

        // Albums passed in the arguments are shown directly; otherwise they are loaded by tag
        val albums = this.albums
        if (albums != null) {
            // Passed albums get a fixed title, while loaded ones take the shelf title in
            // getAlbumsSuccess.
            title?.text = getString(R.string.see_all_albums)
            seeAllRecycler?.adapter = SeeAllAlbumsAdapter(requireContext(), albums.data, this)
            seeAllRecycler?.layoutManager = LinearLayoutManager(mainActivity)
        } else presenter?.getAlbums(tagId)


        configureToolbar()
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.blue_theme))
        mainActivity?.removeToolbarTranslucent()
    }

    override fun tryAgain() {
        if (!isAdded) return
        // Repeats the request with the tagId from the arguments, which is 0 when none was given.
        presenter?.getAlbums(tagId)
    }

    override fun onClickItem(albumId: Int) {
        mainActivity?.openFragment(AlbumDetailFragment.newInstance(albumId))
    }

    override fun getAlbumsSuccess(shelf: Shelf) {
        // Replaces any earlier adapter, so a retry shows only the latest shelf.
        seeAllRecycler?.adapter = shelf.data.albums.let { SeeAllAlbumsAdapter(requireContext(), it, this) }
        seeAllRecycler?.layoutManager = LinearLayoutManager(mainActivity)
        title?.text = shelf.data.title
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so responses arriving after destruction are dropped by the presenter's
        // null-safe calls.
        presenter?.onViewDestroy()
    }

    companion object {
        private const val ALBUMS = "albums"
        private const val TAG_ID = "TAG_ID"

        @JvmStatic
        fun newInstance(tagId: Int = 0, albums: AlbumsByTeacher? = null) =
                SeeAllAlbumsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(TAG_ID, tagId)
                        putSerializable(ALBUMS, albums)
                    }
                }
    }
}

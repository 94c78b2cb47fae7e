/*
 * Home screen listing albums grouped by tag. initControls runs from onViewCreated: it checks the
 * first bottom navigation item, paints the status bar white with dark icons, makes this fragment
 * its own error listener and creates a HomePresenter that starts loading. The presenter then calls
 * showSkeleton, hideSkeleton, showAlbumsByTag or onError. Swipe-to-refresh and tryAgain start a
 * new load, and onResume attaches the view again after onViewDestroy cleared it. Tapping an album
 * opens its detail through MainActivity.
 */
package br.com.evbevio.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.evbevio.R
import br.com.evbevio.adapters.AlbunsByTagAdapter
import br.com.evbevio.adapters.HomeTagsAdapters
import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumsCollection
import br.com.evbevio.model.Data
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.ErrorFragment
import br.com.evbevio.util.showToast
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeFragment : BaseFragment(), HomeContract.View, AlbunsByTagAdapter.OnItemClickListener, ErrorFragment.OnErrorListener {

    companion object{
        fun newInstance() = HomeFragment()
    }

    /**
     * Replaced by a new instance in initControls and tryAgain; onResume attaches whichever is
     * current.
     */
    var presenter: HomePresenter? = null
    private var mainActivity: MainActivity? = null
    private var rootView: View? = null
    /**
     * Holds only the screen from the latest showSkeleton call, and that is the one hideSkeleton
     * hides.
     */
    private var skeletonScreen: ViewSkeletonScreen? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    override fun showSkeleton() {
        // Overlays skeleton_home on rootView, so it needs onCreateView to have set rootView first.
        skeletonScreen = Skeleton.bind(rootView)
            .color(R.color.white_80)
            .load(R.layout.skeleton_home)
            .show()
    }

    private fun configureSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Empties the list before the reload; showAlbumsByTag later sets a new adapter.
                requireView().findViewById<RecyclerView>(R.id.tags_agroupment_recycler).adapter = null
                requireView().findViewById<RecyclerView>(R.id.tags_agroupment_recycler).adapter?.notifyDataSetChanged()
                presenter?.getAlbumsByTags()
                // The spinner stays on until showAlbumsByTag turns it off.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            }
        })
    }

    override fun initControls() {
        // The cast throws if the host is not a MainActivity.
        mainActivity = (activity as MainActivity)
        mainActivity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.menu?.getItem(0)?.isChecked = true
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.white))
        mainActivity?.setToolbarTranslucent()
        // BaseFragment.onError then hands this fragment to the ErrorFragment as its listener.
        this.onErrorListener = this

        presenter = HomePresenter()
        // Attached before loading so the showSkeleton call at the start of getAlbumsByTags reaches
        // this view.
        presenter?.onViewAttached(this)
        presenter?.getAlbumsByTags()

        configureSwipeRefresh()
    }

    override fun showAlbumsByTag(collection: AlbumsCollection) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        val data = ArrayList<Data>()
        for (tag in collection.data){
            // Tags whose albums are null or empty are dropped; three tags, one with an empty list,
            // give two rows.
            if (!tag.albums.isNullOrEmpty()) data.add(tag)
        }
        // A new adapter for each result, with this fragment as the click listener for onClickItem.
        val adapters = HomeTagsAdapters(requireContext(), data, this)
        rootView?.findViewById<RecyclerView>(R.id.tags_agroupment_recycler)?.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(20)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = adapters
        }
    }

    override fun onClickItem(albumId: Int) {
        mainActivity?.openFragment(AlbumDetailFragment.newInstance(albumId))
    }

    override fun favoriteAlbumSuccess(album: Album) {
        mainActivity?.showToast("O curso "+album.description+" foi adicionado à sua biblioteca")
    }

    override fun tryAgain() {
        // Skips the reload once the fragment is detached, where requireView and requireContext in
        // the view callbacks would throw.
        if (isAdded) {
            presenter = HomePresenter()
            presenter?.onViewAttached(this)
            presenter?.getAlbumsByTags()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSkeleton()
        // With the view cleared, a request still in flight calls nothing on this destroyed view.
        presenter?.onViewDestroy()
    }
}

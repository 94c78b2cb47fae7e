/*
 * Shows every album that matches a search query in one list. newInstance stores the query in the
 * fragment arguments, and initControls reads it back once the view exists and hands it to a
 * SearchAllAlbumsPresenter attached to this fragment. The presenter then drives the screen through
 * the view callbacks: the skeleton calls around the request, searchAlbums to fill the list, and
 * searchNotFound to stack the not-found screen. The presenter is attached for each view and
 * released in onDestroyView, and tryAgain repeats the same request.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evbevio.R
import br.com.evbevio.adapters.SearchAlbumsAdapter
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class SeeAllAlbumsSearchFragment : BaseFragment(), SearchAlbumsAdapter.OnItemClickListener, SearchContract.SearchAllAlbumsView, ErrorFragment.OnErrorListener {

    private var act: MainActivity? = null
    private var query: String? = null
    private var rootSeeAll: View? = null
    /**
     * Last result from the presenter; configureRecyclerAlbums reads it, so it must be stored
     * before that call.
     */
    private var searchResultAlbums: SearchCollectionAlbums? = null

    /**
     * Holds the overlay from the most recent showSkeleton; each call replaces it, so hideSkeleton
     * hides only the latest one.
     */
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var presenter: SearchContract.SearchAllAlbumsPresenter? = null

    companion object {
        private const val SEE_ALL_ALBUMS = "SEE_ALL_ALBUMS"

        @JvmStatic
        fun newInstance(query: String?) =
            SeeAllAlbumsSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(SEE_ALL_ALBUMS, query)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_see_all_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    private fun configureToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            act?.onBackPressed()
        }
    }

    /**
     * Needs an existing view because of requireView; getArgs runs first so query is set before the
     * search starts at the end.
     */
    override fun initControls() {
        getArgs()
        // The as cast throws ClassCastException if the host is any other activity.
        act = activity as MainActivity
        rootSeeAll = view?.findViewById(R.id.rootSeeAll)
        presenter = SearchAllAlbumsPresenter()
        presenter?.onViewAttached(this)
        onErrorListener = this

        configureToolbar()

        val title: TextView = requireView().findViewById(R.id.title)
        title.text = getString(R.string.see_all_albums)

        // When the arguments held no query, no search is made and the list stays empty.
        query?.let { presenter?.doSearchAlbums(it, 9999) }
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    override fun showSkeleton() {
        // Skips binding once the fragment is detached; the overlay covers rootSeeAll rather than
        // the whole view.
        if(isAdded) {
            skeletonScreen = Skeleton.bind(rootSeeAll)
                .color(R.color.white_80)
                .load(R.layout.skeleton_see_all_albums)
                .show()
        }
    }

    override fun searchAlbums(searchCollectionAlbums: SearchCollectionAlbums) {
        searchResultAlbums = searchCollectionAlbums
        configureRecyclerAlbums()
    }

    override fun searchNotFound() {
        addFragment(SearchNotFoundFragment.newInstance())
    }

    /**
     * Reached through the onErrorListener set in initControls, and it repeats the first request
     * only while the fragment is attached.
     */
    override fun tryAgain() {
        if(isAdded) {
            query?.let { presenter?.doSearchAlbums(it, 9999) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    /**
     * Uses context instead of act, so it also assumes a MainActivity host.
     */
    override fun onClickItem(albumId: Int) {
        (context as MainActivity).openFragment(AlbumDetailFragment.newInstance(albumId))
    }

    private fun getArgs() {
        arguments?.getString(SEE_ALL_ALBUMS)?.let {
            query = it
        }
    }

    private fun configureRecyclerAlbums() {
        val searchResult = searchResultAlbums
        if (searchResult != null) {
            // The adapter gets this fragment as its click listener, which routes taps to
            // onClickItem.
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).adapter = SearchAlbumsAdapter(requireContext(), searchResult.data, this)
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).layoutManager = LinearLayoutManager(act)
        }
    }
}

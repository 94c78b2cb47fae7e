/*
 * Runs a search screen that chains four paged requests through SearchPresenter and shows the
 * outcome in a child fragment. Submitting a query resets searchResult, saves the query to the
 * recent list and asks for shelves. Each success callback then requests the next kind (albums,
 * then tracks, then teachers) and stores its own collection, and the teachers step shows the
 * content screen. The presenter lives from initControls, which runs in onViewCreated, until
 * onDestroyView.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import br.com.evbevio.R
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.model.SearchResult
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.extensions.hideKeyboard
import br.com.evbevio.util.getSearchList
import br.com.evbevio.util.saveSearchList

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Page size sent with every request of the chain, so each kind asks for three items.
 */
private const val SUGGESTION_LIMIT = 3

class SearchFragment : BaseFragment(), SearchContract.View, ErrorFragment.OnErrorListener {

    private var skeletonScreen: ViewSkeletonScreen? = null
    private var presenter: SearchPresenter? = null
    private var mainActivity: MainActivity? = null
    /**
     * Kept on the fragment instance so a recreated view can show the last results again; each
     * search starts a new object and fills in its fields as its steps answer.
     */
    var query = ""
    var searchResult = SearchResult()

    /**
     * Overlays the placeholder layout on the fragment's root view and keeps it so hideSkeleton can
     * remove it.
     */
    override fun showSkeleton() {
        skeletonScreen =
            Skeleton.bind(view)
                .color(R.color.white_80)
                .load(R.layout.skeleton_search)
                .show()
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

     override fun onResume() {
        super.onResume()
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.blue_theme))
    }

    /**
     * Runs from onViewCreated, so each new view gets a fresh presenter. This fragment also becomes
     * the error listener, whose tryAgain rebuilds the child screen.
     */
    override fun initControls() {
        mainActivity = requireActivity() as MainActivity
        mainActivity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.menu?.getItem(1)?.isChecked = true
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.blue_theme))
        onErrorListener = this
        configureFragmentVisible()
        presenter = SearchPresenter()
        presenter?.onViewAttached(this)
    }

    // Shows the last results if there are any, otherwise the recent searches or the empty state
    private fun configureFragmentVisible() {
        // Only albums data decides here: a result that holds shelves or tracks but no albums data
        // falls through to the recent list or the empty state.
        if (searchResult.searchCollectionAlbums?.data != null) {
            replaceFragmentInternal(SearchContentFragment.newInstance(searchResult, query))
        } else if (mainActivity?.getSearchList()?.isEmpty() == false) {
            replaceFragmentInternal(SearchRecentFragment.newInstance(mainActivity?.getSearchList() as ArrayList<String>))
        } else {
            replaceFragmentInternal(SearchEmptyFragment.newInstance())
        }
    }

    private fun configureSearchView() {
        requireView().findViewById<SearchView>(R.id.searchView).queryHint = requireActivity().getString(R.string.what_want_search)
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                this@SearchFragment.query = query
                // A fresh result keeps collections from the previous query out of the new one.
                searchResult = SearchResult()
                // Starts the chain; the later steps are sent from the success callbacks below.
                presenter?.doSearchShelves(this@SearchFragment.query, perPage = SUGGESTION_LIMIT)
                onSearchText()
                hideKeyboard()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean = true

        })

        // Returning true tells SearchView that the listener handled closing, so its default
        // clearing and collapsing is skipped. The child shows recent searches, or the empty state
        // when none are saved.
        requireView().findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            if (mainActivity?.getSearchList()?.isEmpty() == false) {
                replaceFragmentInternal(SearchRecentFragment.newInstance(mainActivity?.getSearchList() as ArrayList<String>))
            } else {
                replaceFragmentInternal(SearchEmptyFragment.newInstance())
            }
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
        mainActivity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.menu?.getItem(1)?.isChecked = true
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.blue_theme))
        setHasOptionsMenu(true)
        configureSearchView()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        mainActivity?.changeStatusBarColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.blue_theme
            )
        )
    }

    /**
     * Saves the query only when it is new: with ["yoga"] saved, "sleep" saves ["yoga","sleep"],
     * while "yoga" again saves nothing. A missing or empty list becomes a list holding just the
     * query.
     */
    private fun onSearchText() {
        val queries = requireActivity().getSearchList()?.toMutableList()
        if (queries == null || queries.isEmpty()) {
            requireActivity().saveSearchList(mutableListOf(query))
        } else {
            if (!queries.contains(query)) {
                queries.add(query)
                requireActivity().saveSearchList(queries)
            }
        }
    }

    /**
     * Drops any teacher collection, then shows the not-found screen only when shelves, albums and
     * tracks are all null or empty; otherwise it shows the collections gathered so far.
     */
    override fun searchNotFound() {
        searchResult.searchCollectionTeachers = null
        if (searchResult.searchCollectionShelves?.data.isNullOrEmpty()
            && searchResult.searchCollectionAlbums?.data.isNullOrEmpty()
            && searchResult.searchCollectionTracks?.data.isNullOrEmpty()
        ) {
            replaceFragmentInternal(SearchNotFoundFragment.newInstance())
        } else {
            replaceFragmentInternal(SearchContentFragment.newInstance(searchResult, query))
        }
    }

    /**
     * Skipped once the fragment is detached, since configureFragmentVisible replaces child
     * fragments.
     */
    override fun tryAgain() {
        if (isAdded)
            configureFragmentVisible()
    }

    /**
     * Each success asks for the next kind with the same query before storing its own collection.
     */
    override fun searchShelvesSuccess(searchCollectionShelves: SearchCollectionShelves) {
        presenter?.doSearchAlbums(
            query,
            perPage = SUGGESTION_LIMIT
        )
        searchResult.searchCollectionShelves = searchCollectionShelves
    }

    override fun searchAlbumsSuccess(searchCollectionAlbums: SearchCollectionAlbums) {
        presenter?.doSearchTracks(
            query,
            perPage = SUGGESTION_LIMIT
        )
        searchResult.searchCollectionAlbums = searchCollectionAlbums
    }

    override fun searchTracksSuccess(searchCollectionTracks: SearchCollectionTracks) {
        presenter?.doSearchTeachers(
            query,
            perPage = SUGGESTION_LIMIT
        )
        searchResult.searchCollectionTracks = searchCollectionTracks
    }

    /**
     * Last step of the chain: only here is the full result handed to the content screen.
     */
    override fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers) {
        searchResult.searchCollectionTeachers = searchCollectionTeachers
        replaceFragmentInternal(SearchContentFragment.newInstance(searchResult, query))
    }

    override fun searchAlbumsByTeachersSuccess(albumsCollection : AlbumsByTeacher) {
        (context as MainActivity).openFragment(SeeAllAlbumsFragment.newInstance(0,
            albumsCollection))
    }

    /**
     * Detaches the presenter along with the view; initControls creates a new one when the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }
}

/*
 * Lists recent search terms and, when one is tapped, runs a chain of searches through
 * SearchPresenter: shelves, then albums, then tracks, then teachers. Each step is started from the
 * previous step's success callback with the text kept in query, so a failure at any step ends the
 * chain. Results collect in one SearchResult. After the teacher step it goes to a content
 * fragment, or to a not-found fragment when every list is empty. A SearchFragment directly below
 * this one also receives the result and query.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.SearchRecentAdapter
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.model.SearchResult
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class SearchRecentFragment : BaseFragment(),
    SearchContract.View,
    SearchRecentAdapter.OnClickSearchItem, ErrorFragment.OnErrorListener {

    companion object {
        /**
         * The terms are stored under "searchRecent", which getArgs reads back.
         */
        fun newInstance(recentSearches: ArrayList<String>): SearchRecentFragment {
            return SearchRecentFragment().apply {
                arguments = Bundle().apply {
                    this.putStringArrayList("searchRecent", recentSearches)
                }
            }
        }
    }

    private var mainActivity: MainActivity? = null
    private var presenter: SearchPresenter? = null
    private var skeletonScreen: ViewSkeletonScreen? = null

    /**
     * Filled by getArgs with asReversed, a reversed view over the argument list, so the last term
     * in the list is shown first.
     */
    private var searchRecent: MutableList<String> = arrayListOf()
    /**
     * Replaced on each click so that one search's results never mix with the previous one.
     */
    private var searchResult: SearchResult = SearchResult()
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_recent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initControls()
        configureSearchRecent()
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    /**
     * Each call binds a new skeleton to the fragment's root view and replaces the reference;
     * hideSkeleton hides only the most recent one.
     */
    override fun showSkeleton() {
        skeletonScreen = Skeleton.bind(view)
            .color(R.color.white_80)
            .load(R.layout.skeleton_search)
            .show()
    }

    /**
     * getArgs must run here, before configureSearchRecent in onViewCreated, or the adapter would
     * get the empty default list.
     */
    override fun initControls() {
        mainActivity = requireActivity() as MainActivity
        onErrorListener = this
        getArgs()
        presenter = SearchPresenter().also {
            it.onViewAttached(this)
        }
    }

    /**
     * Three results per category are requested at each step of the chain.
     */
    override fun clickSearchItem(textSearch: String) {
        query = textSearch
        searchResult = SearchResult()
        presenter?.doSearchShelves(textSearch, 3)
    }

    /**
     * Storing after starting the next request is fine: its response is delivered on the main
     * thread, which is still busy running this method.
     */
    override fun searchShelvesSuccess(searchCollectionShelves: SearchCollectionShelves) {
       presenter?.doSearchAlbums(query, 3)
        searchResult.searchCollectionShelves = searchCollectionShelves
    }

    override fun searchAlbumsSuccess(searchCollectionAlbums: SearchCollectionAlbums) {
        presenter?.doSearchTracks(query, 3)
        searchResult.searchCollectionAlbums = searchCollectionAlbums
    }

    override fun searchTracksSuccess(searchCollectionTracks: SearchCollectionTracks) {
        searchResult.searchCollectionTracks = searchCollectionTracks
        presenter?.doSearchTeachers(query, 3)
    }

    /**
     * Opens the album list for one teacher; 0 is passed as given to SeeAllAlbumsFragment.
     */
    override fun searchAlbumsByTeachersSuccess(albumsCollection: AlbumsByTeacher) {
        (context as MainActivity).openFragment(
            SeeAllAlbumsFragment.newInstance(0, albumsCollection)
        )
    }

    override fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers) {
        searchResult.searchCollectionTeachers = searchCollectionTeachers

        // With fragments [SearchFragment, this], size - 2 picks the SearchFragment; with fewer
        // than two, get throws and the catch opens a new SearchFragment instead.
        try {
            // The fragment just below this one in the activity's fragment list
            val previousFragment = requireActivity().supportFragmentManager.fragments.get(requireActivity().supportFragmentManager.fragments.size - 2)

            if(previousFragment is SearchFragment) {
                previousFragment.searchResult = searchResult
                previousFragment.query = query
            }

            // The same searchResult instance is passed on. A later click starts a new one.
            replaceFragmentInternal(SearchContentFragment.newInstance(searchResult, query))
        }catch (e: Exception) {
            (requireActivity() as MainActivity).openFragment(SearchFragment())
        }
    }

    /**
     * Reached when the teacher list is empty. Not-found is shown only if shelves, albums and
     * tracks are all null or empty; for example, two shelves with empty albums and null tracks
     * still open the content fragment, without teachers.
     */
    override fun searchNotFound() {
        searchResult.searchCollectionTeachers = null
        if((searchResult.searchCollectionShelves?.data.isNullOrEmpty()) &&
            (searchResult.searchCollectionAlbums?.data.isNullOrEmpty()) &&
            (searchResult.searchCollectionTracks?.data.isNullOrEmpty())) {
            replaceFragmentInternal(SearchNotFoundFragment.newInstance())
        } else {
            // Same lookup as in searchTeachersSuccess; it needs at least two fragments in the
            // activity.
            val previousFragment = requireActivity().supportFragmentManager.fragments.get(requireActivity().supportFragmentManager.fragments.size-2)

            if(previousFragment is SearchFragment) {
                previousFragment.searchResult = searchResult
                previousFragment.query = query
            }

            replaceFragmentInternal(SearchContentFragment.newInstance(searchResult, query))
        }
    }

    /**
     * Retry can arrive after detaching, and configureSearchRecent needs both a context and a view.
     */
    override fun tryAgain() {
        if (isAdded) {
            configureSearchRecent()
        }
    }

    private fun configureSearchRecent() {
        val mSearchRecent = SearchRecentAdapter(requireContext(), searchRecent, this@SearchRecentFragment)
        // Called only from onViewCreated and tryAgain, which is where the view is expected to
        // exist.
        val mRcvSearchRecent: RecyclerView = view!!.findViewById(R.id.recycler_search_recent)
        mRcvSearchRecent.apply {
            this.setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false)
            this.adapter = mSearchRecent
        }
    }

    private fun getArgs() {
        arguments?.let {
            it.getStringArrayList("searchRecent")?.let { stringArrayList ->
                searchRecent = stringArrayList.asReversed()
            }
        }
    }

    /**
     * Detaches the presenter so search responses that arrive later no longer call into this
     * fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

}

/*
 * Shows every shelf that matches a search query, in the same flow as the album and teacher lists.
 * newInstance stores the query in the arguments, initControls reads it back and sends it to a
 * SearchAllShelvesPresenter, and the presenter reports back through showSkeleton, hideSkeleton,
 * searchShelves and searchNotFound. Unlike those lists, this one has no click handling, because
 * its adapter is built without a listener.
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
import br.com.evbevio.adapters.SearchShelvesAdapter
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class SeeAllShelvesSearchFragment : BaseFragment(), SearchContract.SearchAllShelvesView,
    ErrorFragment.OnErrorListener {

    private var query: String? = null
    private var searchResultShelves: SearchCollectionShelves? = null

    /**
     * Each showSkeleton replaces this, so hideSkeleton hides only the latest overlay.
     */
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var presenter: SearchAllShelvesPresenter? = null

    private var mainActivity: MainActivity? = null

    companion object {
        private const val SEE_ALL_SHELVES = "SEE_ALL_SHELVES"

        @JvmStatic
        fun newInstance(query: String?) =
            SeeAllShelvesSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(SEE_ALL_SHELVES, query)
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

    override fun showSkeleton() {
        // Binds to the whole fragment view, and unlike tryAgain it does not check isAdded first.
        skeletonScreen = Skeleton.bind(view).color(R.color.white_80)
            .load(R.layout.skeleton_search_shelves).show()
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    private fun configureToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            mainActivity?.onBackPressed()
        }
    }

    /**
     * Runs from onViewCreated, so requireView has a view to return; getArgs must come first so
     * query is filled.
     */
    override fun initControls() {
        getArgs()

        mainActivity = activity as MainActivity
        presenter = SearchAllShelvesPresenter()

        presenter?.onViewAttached(this)
        onErrorListener = this

        configureToolbar()
        // Query is passed as it is, null included, since there is no let guard here; the request
        // also starts before the title is set.
        presenter?.doSearchShelves(query, 9999)

        val title: TextView = requireView().findViewById(R.id.title)
        title.text = getString(R.string.see_all_shelves)
    }

    override fun searchShelves(searchCollectionShelves: SearchCollectionShelves) {
        searchResultShelves = searchCollectionShelves
        configureRecyclerShelves()
    }

    override fun searchNotFound() {
        addFragment(SearchNotFoundFragment.newInstance())
    }

    override fun tryAgain() {
        if(isAdded) {
            // Repeats the first request with the same query and the same 9999 argument, but only
            // while the fragment is attached.
            presenter?.doSearchShelves(query, 9999)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the attachment made in initControls; a recreated view creates and attaches a new
        // presenter.
        presenter?.onViewDestroy()
    }

    private fun getArgs() {
        arguments?.getString(SEE_ALL_SHELVES)?.let {
            query = it
        }
    }

    private fun configureRecyclerShelves() {
        val searchResult = searchResultShelves
        if (searchResult != null) {
            // No listener is passed, so this fragment gets no callback when a row is tapped.
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).adapter =
                SearchShelvesAdapter(requireContext(), searchResult.data)
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).layoutManager =
                LinearLayoutManager(mainActivity)
        }
    }
}

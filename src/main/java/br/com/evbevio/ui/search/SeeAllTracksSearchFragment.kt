/*
 * Shows the complete list of tracks that match a search query in a vertical list. A caller builds
 * the fragment with newInstance, which stores the query in its arguments. When the view is
 * created, initControls reads the query back, attaches a SearchAllTracksPresenter and starts the
 * search. Results arrive through the SearchAllTracksView callbacks: searchTracks fills the
 * RecyclerView, searchNotFound adds a not-found fragment, and tryAgain reruns the same search
 * after an error. Tapping a track opens its album through MainActivity, and onDestroyView detaches
 * the presenter.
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
import br.com.evbevio.adapters.SearchTracksAdapter
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.model.Track
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

import kotlin.jvm.JvmStatic

class SeeAllTracksSearchFragment : BaseFragment(), SearchContract.SearchAllTracksView,
    SearchTracksAdapter.OnItemClickListener, ErrorFragment.OnErrorListener {


    private var presenter: SearchAllTracksPresenter? = null
    private var skeletonScreen: ViewSkeletonScreen? = null
    private var mainActivity: MainActivity? = null
    private var searchResultTracks: SearchCollectionTracks? = null
    /**
     * Stays empty until getArgs runs; if the arguments lack the key, the search runs with this
     * empty string.
     */
    private var query: String = ""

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
        if (isAdded) {
            // The returned screen is kept so hideSkeleton can remove it; hideSkeleton does nothing
            // if this branch was skipped.
            skeletonScreen = Skeleton.bind(requireView())
                .color(R.color.white_80)
                .load(R.layout.skeleton_see_all_albums)
                .show()
        }
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }


    override fun initControls() {
        // Must run before doSearchTracks so that the search uses the passed query rather than the
        // empty default.
        getArgs()
        // The cast throws if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        presenter = SearchAllTracksPresenter()

        presenter?.onViewAttached(this)
        // Registers this fragment so that its tryAgain serves as the retry callback after errors.
        onErrorListener = this
        // 9999 is passed unchanged as the second argument, both on this first search and on each
        // retry.
        presenter?.doSearchTracks(query, 9999)
        configureToolbar()
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.see_all_Tracks)
    }

    override fun searchNotFound() {
        addFragment(SearchNotFoundFragment.newInstance())
    }

    override fun searchTracks(searchCollectionTracks: SearchCollectionTracks) {
        // Stored so configureRecyclerTracks can read it; a later result replaces both the data and
        // the adapter.
        this.searchResultTracks = searchCollectionTracks
        configureRecyclerTracks()

    }

    override fun tryAgain() {
        if (isAdded) {
            presenter?.doSearchTracks(query, 9999)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }


    companion object {
        private const val SEE_ALL_TRACKS = "SEE_ALL_TRACKS"

        @JvmStatic
        fun newInstance(query: String): SeeAllTracksSearchFragment {
            val fragment = SeeAllTracksSearchFragment()
            val bundle = Bundle()
            bundle.putString(SEE_ALL_TRACKS, query)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun getArgs() {
        arguments?.let {
            val valuesArgs = it.getString(SEE_ALL_TRACKS)
            if (valuesArgs != null) {
                query = valuesArgs
            }
        }
    }

    private fun configureRecyclerTracks() {
        // A new adapter is built for every result, with this fragment as the click listener, so
        // taps reach onClickItem.
        searchResultTracks?.let {
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler)
                .adapter = SearchTracksAdapter(requireContext(), it.data, this)
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).layoutManager =
                LinearLayoutManager(requireContext())
        }

    }

    override fun onClickItem(albumId: Int, track: Track) {
        (context as MainActivity).openFragment(AlbumDetailFragment.newInstance(albumId, track))
    }


    private fun configureToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            mainActivity?.onBackPressed()

        }
    }
}

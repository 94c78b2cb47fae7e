/*
 * Shows a search result as four sections: shelves, albums, tracks and teachers. Each section has a
 * title with its total in parentheses, a "see all" link and a vertical list. The result and the
 * query arrive as fragment arguments. initControls reads them first, then attaches a presenter,
 * then sets link visibility, and only then fills the titles and lists. Album and track taps open
 * album detail straight away, while a teacher tap goes through the presenter, whose success
 * callback opens that teacher's albums.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.SearchAlbumsAdapter
import br.com.evbevio.adapters.SearchShelvesAdapter
import br.com.evbevio.adapters.SearchTeachersAdapter
import br.com.evbevio.adapters.SearchTracksAdapter
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchResult
import br.com.evbevio.model.Track
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.extensions.setTextFromHTML

/**
 * Every navigation path casts context to MainActivity, so the fragment must be hosted by
 * MainActivity or a tap throws ClassCastException.
 */
class SearchContentFragment: BaseFragment(), SearchAlbumsAdapter.OnItemClickListener,
    SearchTracksAdapter.OnItemClickListener, SearchTeachersAdapter.OnItemClickListener, SearchContract.SearchAllTeachersView {

    /**
     * Stays null until initControls, so the safe calls in onClickItemTeacher and onDestroyView do
     * nothing before then.
     */
    private var presenter: SearchContract.SearchAllTeachersPresenter? = null

    /**
     * Starts as an empty SearchResult, so the configure methods still have something to read when
     * the argument is absent; getArgs replaces it when the argument is present.
     */
    private var searchResult: SearchResult = SearchResult()

    /**
     * Handed to each "see all" screen and read when the link is tapped, not when the listener is
     * set.
     */
    var query = ""
    companion object {
        private const val SEARCH_RESULT = "SEARCH_RESULT"
        private const val QUERY = "QUERY"

        fun newInstance(searchResult: SearchResult, query: String): SearchContentFragment {
            val fragment = SearchContentFragment()
            val bundle = Bundle()
            bundle.putSerializable(SEARCH_RESULT, searchResult)
            // Stored with putSerializable but read back with getString, which returns it because
            // the stored object is a String.
            bundle.putSerializable(QUERY, query)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    /**
     * getArgs must run first, because every configure method reads searchResult and query. The
     * see-all steps run before the recycler steps, so configureTeachersRecycler can hide the
     * teacher title and link again when its collection is null.
     */
    override fun initControls() {
        getArgs()

        presenter = SearchAllTeachersPresenter()
        presenter?.onViewAttached(this)

        configureSeeAllShelves()
        configureSeeAllAlbums()
        configureSeeAllTracks()
        configureSeeAllTeachers()

        configureShelvesRecycler()
        configureAlbumsRecycler()
        configureTracksRecycler()
        configureTeachersRecycler()
    }

    /**
     * Header and link are shown only when data is non-null and non-empty; a null collection gives
     * null data, so both are set to GONE.
     */
    private fun configureSeeAllTracks() {
        val data = searchResult.searchCollectionTracks?.data
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tracksName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.see_tracks).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.see_tracks).setOnClickListener {
                (context as MainActivity).openFragment(SeeAllTracksSearchFragment.newInstance(query))
            }
        } else {
            requireView().findViewById<TextView>(R.id.see_tracks).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tracksName).visibility = View.GONE
        }
    }

    /**
     * Toggles only the link; the teacher title is hidden only in configureTeachersRecycler, and
     * only when the whole collection is null.
     */
    private fun configureSeeAllTeachers() {
        val data = searchResult.searchCollectionTeachers?.data
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.see_teachers).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.see_teachers).setOnClickListener {
                (context as MainActivity).openFragment(SeeAllTeachersSearchFragment.newInstance(query))
            }
        } else {
            requireView().findViewById<TextView>(R.id.see_teachers).visibility = View.GONE
        }
    }

    private fun configureSeeAllAlbums() {
        val data = searchResult.searchCollectionAlbums?.data
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.see_albums).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.albumsName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.see_albums).setOnClickListener {
                (context as MainActivity).openFragment(SeeAllAlbumsSearchFragment.newInstance(query))
            }
        } else {
            requireView().findViewById<TextView>(R.id.see_albums).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.albumsName).visibility = View.GONE
        }
    }

    /**
     * The shelves link uses the see_all id, not a shelves-specific one.
     */
    private fun configureSeeAllShelves() {
        val data = searchResult.searchCollectionShelves?.data
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.see_all).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.shelveName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.see_all).setOnClickListener {
                (context as MainActivity).openFragment(SeeAllShelvesSearchFragment.newInstance(query))
            }
        } else {
            requireView().findViewById<TextView>(R.id.shelveName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.see_all).visibility = View.GONE
        }
    }

    private fun configureShelvesRecycler() {
        requireView().findViewById<TextView>(R.id.shelveName).setTextFromHTML(
            getTitleTwoColors("Estantes", searchResult.searchCollectionShelves?.meta?.total.toString())
        )

        // apply runs only for a non-null collection; otherwise no adapter is attached and the list
        // shows nothing. No click listener is passed to the shelves adapter, so shelf rows don't
        // call back into this fragment.
        searchResult.searchCollectionShelves?.apply {
            val adapter =
                SearchShelvesAdapter(requireContext(), this.data)
            requireView().findViewById<RecyclerView>(R.id.recycler_shelves).apply {
                // Tells RecyclerView that its own size won't change when the adapter content
                // changes.
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        }
    }

    private fun configureAlbumsRecycler() {
        requireView().findViewById<TextView>(R.id.albumsName).setTextFromHTML(
            getTitleTwoColors("Álbuns", searchResult.searchCollectionAlbums?.meta?.total.toString())
        )
        searchResult.searchCollectionAlbums?.apply {
            val adapter =
                SearchAlbumsAdapter(requireContext(), this.data, this@SearchContentFragment)
            requireView().findViewById<RecyclerView>(R.id.recycler_albums).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        }
    }

    private fun configureTeachersRecycler() {
        requireView().findViewById<TextView>(R.id.teachersName).
            setTextFromHTML(getTitleTwoColors(getString(R.string.teachers), searchResult.searchCollectionTeachers?.meta?.total.toString()))

        // apply returns its non-null receiver, so the run block below executes only when the
        // collection itself is null.
        val searchCollectionTeachers: SearchCollectionTeachers? = searchResult.searchCollectionTeachers
        searchCollectionTeachers?.apply {
            val adapter =
                SearchTeachersAdapter(requireContext(), this.data, this@SearchContentFragment)
            requireView().findViewById<RecyclerView>(R.id.recycler_teachers).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        } ?: run {
            // Hides the title, link and list together, so an empty section leaves no header
            // behind.
            requireView().findViewById<TextView>(R.id.teachersName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.see_teachers).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_teachers).visibility = View.GONE
        }
    }

    /**
     * Builds HTML for setTextFromHTML. For example, ("Faixas", "12") becomes the title in black
     * followed by "(12)" in blue.
     */
    private fun getTitleTwoColors(textTitle: String, total: String): String {
        return "<font color=#000000>$textTitle</font> <font color=#2e2efc>($total)</font>"
    }

    private fun configureTracksRecycler() {
        requireView().findViewById<TextView>(R.id.tracksName)
            .setTextFromHTML(getTitleTwoColors("Faixas", searchResult.searchCollectionTracks?.meta?.total.toString()))

        searchResult.searchCollectionTracks?.apply {
            // Passing the fragment makes track taps land in onClickItem(albumId, track).
            val adapter = SearchTracksAdapter(requireContext(), this.data, this@SearchContentFragment)
            requireView().findViewById<RecyclerView>(R.id.recycler_tracks).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        }
    }

    /**
     * Track rows pass the album id together with the tapped track, so the detail screen gets both.
     */
    override fun onClickItem(albumId: Int, track: Track) {
        (context as MainActivity).openFragment(AlbumDetailFragment.newInstance(albumId, track))
    }

    /**
     * Album rows pass only the id.
     */
    override fun onClickItem(albumId: Int) {
        (context as MainActivity).openFragment(AlbumDetailFragment.newInstance(albumId))
    }

    /**
     * Doesn't navigate itself. The presenter loads that teacher's albums and answers through
     * searchAlbumsByTeachersSuccess or searchNotFound.
     */
    override fun onClickItemTeacher(teacherId: Int) {
        presenter?.doSearchAlbumsByTeachers(teacherId)
    }

    /**
     * Opens the teacher's album list with 0 as its first argument and the collection the presenter
     * returned.
     */
    override fun searchAlbumsByTeachersSuccess(albumsCollection: AlbumsByTeacher) {
        (context as MainActivity).openFragment(SeeAllAlbumsFragment.newInstance(0, albumsCollection))
    }

    override fun searchNotFound() {
        // Uses the replacement helper inherited from BaseFragment rather than
        // MainActivity.openFragment.
        replaceFragmentInternal(SearchNotFoundFragment.newInstance())
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    override fun onError() {
        super.onError()
    }

    private fun getArgs() {
        // The nullable cast keeps the default searchResult when the key is missing, and a missing
        // query leaves the current value in place.
        if (arguments != null) {
            val args = this.arguments
            args?.apply {
                (getSerializable(SEARCH_RESULT) as SearchResult?)?.apply { searchResult = this }
                getString(QUERY)?.apply { query = this }
            }
        }
    }

    /**
     * Left empty, because the teacher list comes from the search result argument, not from this
     * callback.
     */
    override fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers) {
    }

    /**
     * Left empty, so presenter loading never changes this screen's layout.
     */
    override fun showSkeleton() {
    }

    override fun hideSkeleton() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super, so the presenter is told of the destroyed view once the base class
        // has handled it.
        presenter?.onViewDestroy()
    }
}

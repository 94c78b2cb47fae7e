/*
 * Shows every teacher that matches a search query and, when one is tapped, loads that teacher's
 * albums and opens them in a new screen. The query arrives through the fragment arguments and is
 * read in initControls, then sent to a SearchAllTeachersPresenter, which answers through
 * searchTeachersSuccess to fill the list or through searchNotFound. A tap goes through
 * onClickItemTeacher to a second presenter request, whose answer comes back in
 * searchAlbumsByTeachersSuccess. Both requests share one presenter, which is attached in
 * initControls and released in onDestroyView.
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
import br.com.evbevio.adapters.SearchTeachersAdapter
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class SeeAllTeachersSearchFragment : BaseFragment(), SearchTeachersAdapter.OnItemClickListener,
    SearchContract.SearchAllTeachersView, ErrorFragment.OnErrorListener {

    private var act: MainActivity? = null
    private var query: String? = null
    private var searchResultTeachers: SearchCollectionTeachers? = null

    /**
     * Each showSkeleton replaces this, so hideSkeleton hides only the most recent overlay.
     */
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var presenter: SearchContract.SearchAllTeachersPresenter? = null

    companion object {
        private const val SEE_ALL_TEACHERS = "SEE_ALL_TEACHERS"

        @JvmStatic
        fun newInstance(query: String?) =
            SeeAllTeachersSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(SEE_ALL_TEACHERS, query)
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

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    override fun showSkeleton() {
        if(isAdded) {
            // Reuses the album skeleton layout and binds it to the whole fragment view, and only
            // while the fragment is attached.
            skeletonScreen = Skeleton.bind(view)
                .color(R.color.white_80)
                .load(R.layout.skeleton_see_all_albums)
                .show()
        }
    }

    override fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers) {
        searchResultTeachers = searchCollectionTeachers
        configureRecyclerTeachers()
    }

    /**
     * Runs from onViewCreated, once requireView has a view to return.
     */
    override fun initControls() {

        getArgs()

        act = activity as MainActivity
        presenter = SearchAllTeachersPresenter()

        presenter?.onViewAttached(this)
        // The search starts right after attaching, before onErrorListener and the toolbar are set
        // up, and a null query skips it.
        query?.let { presenter?.doSearchTeachers(it, 9999) }

        onErrorListener = this

        configureToolbar()

        val title: TextView = requireView().findViewById(R.id.title)
        title.text = getString(R.string.see_all_teachers)
    }


    override fun searchNotFound() {
        addFragment(SearchNotFoundFragment.newInstance())
    }

    override fun tryAgain() {
        if (isAdded) {
            // Same request as in initControls, repeated only while the fragment is attached.
            query?.let { presenter?.doSearchTeachers(it, 9999) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun onClickItemTeacher(teacherId: Int) {
        // Opens nothing by itself; navigation waits until the presenter answers through
        // searchAlbumsByTeachersSuccess.
        presenter?.doSearchAlbumsByTeachers(teacherId)
    }

    /**
     * Passes 0 and the whole collection from the presenter to SeeAllAlbumsFragment, through a
     * context cast that assumes a MainActivity host.
     */
    override fun searchAlbumsByTeachersSuccess(albumsCollection: AlbumsByTeacher) {
        (context as MainActivity).openFragment(
            SeeAllAlbumsFragment.newInstance(
                0,
                albumsCollection
            )
        )
    }

    private fun getArgs() {
        arguments?.getString(SEE_ALL_TEACHERS)?.let {
            query = it
        }
    }

    /**
     * Fills the list with teachers. It does nothing until a result arrives.
     */
    private fun configureRecyclerTeachers() {
        val searchResult = searchResultTeachers
        if (searchResult != null) {
            // This fragment is the adapter's click listener, so taps on a row reach
            // onClickItemTeacher.
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).adapter =
                SearchTeachersAdapter(requireContext(), searchResult.data, this)
            requireView().findViewById<RecyclerView>(R.id.see_all_recycler).layoutManager =
                LinearLayoutManager(act)
        }
    }
}

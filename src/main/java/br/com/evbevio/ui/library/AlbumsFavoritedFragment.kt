/*
 * Shows the favorited albums as a vertical list, or an empty-state panel when there are none. On
 * view creation it creates a presenter, attaches itself, starts the request and sets up the header
 * and back button. The presenter then calls back into getAlbumsFavoritedSuccess,
 * showOoopsAlbumFavorited or onError on the main thread. Tapping an album opens its detail screen,
 * and the error screen's retry goes through tryAgain.
 */
package br.com.evbevio.ui.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.adapters.SeeAllAlbumsAdapter
import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumsFavorited
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.ErrorFragment

/**
 * A simple [Fragment] subclass.
 * Use the [AlbumsFavoritedFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AlbumsFavoritedFragment : BaseFragment(), SeeAllAlbumsAdapter.OnItemClickListener,
    AlbumsFavoritedContract.View, ErrorFragment.OnErrorListener {

    /**
     * Created fresh in each initControls call and kept after detach, so tryAgain and the lifecycle
     * callbacks can still reach it.
     */
    private var presenter: AlbumsFavoritedPresenter? = null
    var seeAllRecycler: RecyclerView? = null
    /**
     * Empty-state panel, hidden until there is nothing to show.
     */
    var ooopsDownload: ConstraintLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_albums_favorited, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }

    override fun initControls() {
        presenter = AlbumsFavoritedPresenter()
        presenter?.onViewAttached(this)
        // The request runs on an io thread and its result comes back through the main-thread
        // scheduler after this method returns, so the view lookups below are done before any
        // callback uses them.
        presenter?.getAlbumsFavorited()

        // Routes the error screen's retry back to tryAgain on this fragment.
        onErrorListener = this

        seeAllRecycler = this.view?.findViewById(R.id.rv_see_all)
        ooopsDownload = view?.findViewById(R.id.ooops_download)

        (requireActivity() as MainActivity).changeStatusBarColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.blue_theme
            )
        )

        (requireActivity() as MainActivity).removeToolbarTranslucent()

        val title: TextView = requireView().findViewById(R.id.title)
        title.text = getString(R.string.albums_favorited)

        val imageBack: ImageView = requireView().findViewById(R.id.back)
        imageBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })
    }

    override fun getAlbumsFavoritedSuccess(albumsFavorited: AlbumsFavorited) {
        // An empty data list counts as nothing favorited and shows the empty-state panel instead
        // of an empty list.
        if (albumsFavorited.data.isNotEmpty())
            configureRecyclerViewAlbums(albumsFavorited.data)
        else
            showOoopsAlbumFavorited()
    }

    private fun configureRecyclerViewAlbums(albums: ArrayList<Album>) {
        seeAllRecycler?.adapter = SeeAllAlbumsAdapter(requireContext(), albums, this)
        seeAllRecycler?.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onClickItem(albumId: Int) {
        replaceFragment(
            AlbumDetailFragment.newInstance(albumId)
        )
    }

    /**
     * Only toggles visibility and leaves any adapter that is already set in place.
     */
    override fun showOoopsAlbumFavorited() {
        seeAllRecycler?.visibility = View.GONE
        ooopsDownload?.visibility = View.VISIBLE
    }

    override fun tryAgain() {
        // Skips the reload when the fragment is no longer attached to its activity.
        if (isAdded)
            presenter?.getAlbumsFavorited()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the presenter's view so a response that arrives after detach is not delivered
        // here; onDestroy does the same again.
        presenter?.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @return A new instance of fragment AlbumsFavoritedFragment.
         */
        @JvmStatic
        fun newInstance() =
            AlbumsFavoritedFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}

/*
 * Robolectric tests of MainActivity's search tab, run against the API server the test application
 * provides. Each test starts from Browse.home() or searchTab() and then drives views, fragments
 * and adapters directly. search() submits a term, and seeAll() checks a section's "see all" list
 * against the count in its header and then returns to the results. The tests cover results and the
 * screens they open, the not-found screen, late answers after going back, the order of recent
 * searches and recycled shelf rows.
 */
package br.com.evbevio

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.evbevio.adapters.SearchShelvesAdapter
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.SearchRecentFragment
import br.com.evbevio.ui.search.SeeAllShelvesSearchFragment
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import io.reactivex.plugins.RxJavaPlugins

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SearchTest {

    private fun search(a: MainActivity, term: String) {
        // The second argument true submits the query, as the keyboard's search key would. Only
        // changing the text would not start a search.
        a.findViewById<SearchView>(R.id.searchView).setQuery(term, true)
        Host.idle(100)
    }

    private fun searchTab(): MainActivity = Browse.home().also { a ->
        Browse.nav(a, R.id.search_bottom_button)
        Browse.see(a, "SearchEmptyFragment", a.getString(R.string.browse_search_start_now))
    }

    /** Opens the "see all" [link] of the results: it must list as many as its section's header counts. */
    private fun seeAll(a: MainActivity, link: Int, header: Int, fragment: String): Int {
        // The header holds its section's total in parentheses, so a header ending "(5)" gives 5. A
        // header with no count makes `!!` fail the test.
        val total = Regex("""\((\d+)\)""").find(a.findViewById<TextView>(header).text)!!.groupValues[1].toInt()
        // single() fails unless exactly one shown view has this link id.
        Browse.click(Browse.shown(a, link).single())
        Browse.see(a, fragment)
        // The list is only read once it has an adapter. Reading itemCount earlier would compare
        // against nothing.
        assertTrue(Host.until { a.findViewById<RecyclerView>(R.id.see_all_recycler)?.adapter != null })
        assertEquals(total, a.findViewById<RecyclerView>(R.id.see_all_recycler).adapter!!.itemCount)
        // Going back must land on the results, so the next seeAll call can find its own link.
        a.onBackPressed()
        Browse.see(a, "SearchContentFragment")
        return total
    }

    @Test
    fun searchShowsEachKindSeeAllListsThemAndItemsOpenTheirScreens() {
        val a = searchTab()
        search(a, "ar")
        Browse.see(a, "SearchContentFragment", "Carreiras jurídicas", "Português para Concursos",
            "Direitos e garantias", "Carlos Henrique Lima", "Mariana Costa")
        seeAll(a, R.id.see_all, R.id.shelveName, "SeeAllShelvesSearchFragment")
        assertTrue(seeAll(a, R.id.see_albums, R.id.albumsName, "SeeAllAlbumsSearchFragment") > 3)
        seeAll(a, R.id.see_tracks, R.id.tracksName, "SeeAllTracksSearchFragment")
        seeAll(a, R.id.see_teachers, R.id.teachersName, "SeeAllTeachersSearchFragment")

        // A teacher opens a list of their albums. The assertFalse below checks that it holds only
        // that teacher's albums, not every result.
        Browse.tap(a, "Mariana Costa")
        Browse.see(a, "SeeAllAlbumsFragment", "Direito Constitucional Essencial", "Inglês Instrumental")
        assertFalse("Português para Concursos" in Browse.texts(a))
        a.onBackPressed()
        Browse.see(a, "SearchContentFragment")
        Browse.tap(a, "Carreiras jurídicas")
        Browse.see(a, "SeeAllAlbumsFragment", "Carreiras jurídicas", "Direito Constitucional Essencial")
        a.onBackPressed()
        Browse.see(a, "SearchContentFragment")
        // A track opens its album, which plays it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        Browse.tap(a, "Direitos e garantias")
        Browse.see(a, "AlbumDetailFragment", "Direito Constitucional Essencial", "Princípios fundamentais")
    }

    @Test
    fun nothingFoundAndRecentSearchesNewestFirstRepeatTheirSearch() {
        val a = searchTab()
        search(a, "xyzzy")
        Browse.see(a, "SearchNotFoundFragment", a.getString(R.string.browse_search_not_found))
        search(a, "ar")
        Browse.see(a, "SearchContentFragment", "Mariana Costa")
        // A teacher tapped just before going back: the albums that answer late reach no screen that is gone.
        val late = ArrayList<Throwable>().also { e -> RxJavaPlugins.setErrorHandler { e += it } }
        var row = Browse.text(a, "Mariana Costa")
        // Climbs from the name's TextView to the first ancestor that has a click listener, which
        // is the row itself.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Back comes right after the click, before the teacher's albums have answered.
        a.onBackPressed()
        // Runs the pop now, so the fragment is already gone when the late answer arrives.
        a.supportFragmentManager.executePendingTransactions()
        // Waits for an error; a timeout with none collected is the passing case, and the assert
        // below is what decides.
        Host.until(2) { late.isNotEmpty() }
        assertEquals(emptyList<Throwable>(), late)
        search(a, "ar")
        Browse.see(a, "SearchContentFragment", "Mariana Costa")
        // A later search whose teacher step finds nothing shows no teachers of the one before.
        search(a, "verba")
        Browse.see(a, "SearchContentFragment", "Concordância verbal")
        // The message lists every shown text if a teacher from the earlier "ar" results is still
        // on screen.
        assertFalse(Browse.texts(a).toString(), "Mariana Costa" in Browse.texts(a))
        // An apostrophe is part of the text searched for.
        search(a, "d'água")
        Browse.see(a, "SearchNotFoundFragment")

        Browse.nav(a, R.id.home_bottom_button)
        Browse.nav(a, R.id.search_bottom_button)
        Browse.see(a, "SearchRecentFragment", "verba")
        // Only these three terms are kept, so the position of "d'água" is not checked.
        fun recent() = Browse.texts(a).filter { it in listOf("xyzzy", "ar", "verba") }
        // The searches ran as xyzzy, ar, ar, verba. A single "ar" in this newest-first list shows
        // that repeating a search does not add a second entry.
        assertEquals(listOf("verba", "ar", "xyzzy"), recent())

        // A retry on the list (its ErrorFragment listener) keeps the order.
        (a.supportFragmentManager.fragments.last() as SearchRecentFragment).tryAgain()
        Host.idle(100)
        assertEquals(listOf("verba", "ar", "xyzzy"), recent())

        // Tapping one repeats it; back from a "see all", the results' "see all" still searches that text.
        Browse.tap(a, "verba")
        Browse.see(a, "SearchContentFragment", "Concordância verbal", "Tempos verbais na prática")
        // The second pass shows that after coming back from a "see all", the link still searches
        // "verba" and lists the same total.
        repeat(2) { seeAll(a, R.id.see_tracks, R.id.tracksName, "SeeAllTracksSearchFragment") }
    }

    @Test
    fun shelvesSeeAllWithNothingFoundShowsNotFound() {
        val a = Browse.home()
        a.openFragment(SeeAllShelvesSearchFragment.newInstance("xyzzy"))
        Browse.see(a, "SearchNotFoundFragment", a.getString(R.string.browse_search_not_found))
    }

    @Test
    fun recycledShelfRowsKeepTheirDivider() {
        val a = Browse.home()
        a.openFragment(SeeAllShelvesSearchFragment.newInstance("a"))
        Browse.see(a, "SeeAllShelvesSearchFragment", "Carreiras jurídicas")
        val list = a.findViewById<RecyclerView>(R.id.see_all_recycler)
        val adapter = list.adapter as SearchShelvesAdapter
        // One holder is bound to the last position and then the first, as recycling would do. The
        // divider must be hidden for the last row and shown again for the first, so binding has to
        // set its visibility both ways.
        val row = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(row, adapter.itemCount - 1)
        assertEquals(View.GONE, row.line.visibility)
        adapter.bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.line.visibility)
    }
}

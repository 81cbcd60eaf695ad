/*
 * Robolectric tests of the category ad list, reached from the categories screen or from the main
 * screen's strip, covering paging, pull-to-refresh, search and sort. Expected lists are worked out
 * from activeAds, the same records Host.server serves, so a page of five is the first five of a
 * filtered or sorted copy.
 */
package kg.android.toktogulmarket

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import kg.android.toktogulmarket.view.AdDetailsFragment
import kg.android.toktogulmarket.view.CategoriesFragment
import kg.android.toktogulmarket.view.CategoryAdsFragment
import kg.android.toktogulmarket.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryAdsTest {

    /**
     * Category ids are matched as served, so adsOf(3) is the list opened from position 2.
     */
    private fun adsOf(category: Int) = activeAds.filter { it.get("category").asInt == category }
    private fun texts(ads: List<JsonObject>) = ads.map { it.get("text").asString }

    private fun MainActivity.openFromCategoriesList(position: Int) {
        sideMenu(R.id.categories_layout)
        // Four rows means the categories answer has been bound, not just an empty list.
        runUntil { screen is CategoriesFragment && view<RecyclerView>(R.id.categories_recyclerview).adapter?.itemCount == 4 }
        val list = view<RecyclerView>(R.id.categories_recyclerview)
        assertEquals(data.getAsJsonArray("categories")[position].asJsonObject.get("title").asString,
            list.rowText(position, R.id.category_title))
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        runUntil { screen is CategoryAdsFragment && adsShown().isNotEmpty() }
    }

    @Test
    fun categoriesListOpensTheCategorysAdsPagedWithRefreshThatEndsASearch() {
        val activity = startApp()
        activity.openFromCategoriesList(2)
        assertEquals("Электроника", activity.view<Toolbar>(R.id.categoryads_toolbar).title)
        assertEquals(texts(adsOf(3).take(5)), activity.adsShown())

        // pages answered before a refresh or a search is sent, but handed on after it, stay out
        val list = activity.view<RecyclerView>(R.id.categoryads_recyclerview)
        runUntil { !list.isLayoutRequested }
        list.scrollBy(0, 10000)
        // The sleep gives the next page time to be answered before the refresh goes out; that late
        // answer must stay out of the list.
        Thread.sleep(1000)
        activity.pullToRefresh(R.id.categoryads_swipe)
        runUntil { activity.adsShown() == texts(adsOf(3).take(5)) }
        activity.pullToRefresh(R.id.categoryads_swipe)
        Thread.sleep(1000)
        activity.search(R.id.category_ads_searchview, "samsung")
        runUntil { activity.adsShown().size == 1 }
        // Only the ad with id 5 in this category matches samsung.
        assertEquals(texts(adsOf(3).filter { it.get("id").asInt == 5 }), activity.adsShown())

        // a refresh after a search pages through the whole category again, and no further
        activity.pullToRefresh(R.id.categoryads_swipe)
        runUntil { activity.adsShown() == texts(adsOf(3).take(5)) && !list.isLayoutRequested }
        list.scrollBy(0, 10000)
        // A full scroll loads the rest of category 3, after which its whole list is shown.
        runUntil { activity.adsShown() == texts(adsOf(3)) && !list.isLayoutRequested }
        list.scrollBy(0, -10000)
        list.scrollBy(0, 10000)
        // Scrolling back up and down again asks for nothing more, so the page spinner stays
        // hidden.
        assertEquals(View.GONE, activity.view<View>(R.id.categoryads_page_progress).visibility)
    }

    @Test
    fun categoryStripOpensTheCategorysAdsAndAnAdOpensItsDetails() {
        val activity = startApp()
        val strip = activity.view<RecyclerView>(R.id.main_categories_recyclerview)
        runUntil { strip.findViewHolderForAdapterPosition(0) != null }
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first strip item is category 1, and its whole list is expected at once.
        runUntil { activity.screen is CategoryAdsFragment && activity.adsShown() == texts(adsOf(1)) }
        assertEquals("Унаалар", activity.view<Toolbar>(R.id.categoryads_toolbar).title)

        val list = activity.view<RecyclerView>(R.id.categoryads_recyclerview)
        runUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        runUntil { activity.screen is AdDetailsFragment }
    }

    @Test
    fun searchAndSortWorkWithinTheCategory() {
        val activity = startApp()
        activity.openFromCategoriesList(2)
        activity.menuItem(R.id.categoryads_toolbar, R.id.action_search)
        activity.search(R.id.category_ads_searchview, "samsung")
        // The expected matches join title and text and compare them in lower case, as the search
        // is expected to.
        runUntil { activity.adsShown() == texts(adsOf(3).filter { "${it.get("title").asString} ${it.get("text").asString}".lowercase().contains("samsung") }) }

        // Sorting is by price. The ascending and descending picks are expected to show the first
        // five of this order and of its reverse.
        val byPrice = adsOf(3).sortedBy { it.get("price").asDouble }
        activity.menuItem(R.id.categoryads_toolbar, R.id.action_sort)
        clickInLatestDialog(R.id.sort_bottom_asc)
        runUntil { activity.adsShown() == texts(byPrice.take(5)) }
        activity.menuItem(R.id.categoryads_toolbar, R.id.action_sort)
        clickInLatestDialog(R.id.sort_bottom_desc)
        runUntil { activity.adsShown() == texts(byPrice.reversed().take(5)) }
    }
}

/*
 * Robolectric tests of the start-up version check and of the main ad list: paging, search, sort,
 * refresh, the side menu and Back. Host.launch starts MainActivity against Host.server, whose
 * version and address some tests change and then restore. Tests wait with runUntil for
 * asynchronous answers. They use Thread.sleep where a request must be answered before the next
 * action is sent.
 */
package kg.android.toktogulmarket

import android.app.AlertDialog
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.Type
import kg.android.toktogulmarket.utils.PreferencesManager
import kg.android.toktogulmarket.view.AdDetailsFragment
import kg.android.toktogulmarket.view.ClientMainFragment
import kg.android.toktogulmarket.view.CurrencyFragment
import kg.android.toktogulmarket.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubs.host.Host

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Scrolling to the top first makes the second scrollTo a real change of position, so the
     * scroll listener fires even when the list already sits at the end.
     */
    private fun MainActivity.scrollToEnd() {
        val scroll = view<NestedScrollView>(R.id.main_nestedscroll)
        runUntil { !scroll.isLayoutRequested && !scroll.getChildAt(0).isLayoutRequested }
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
    }

    private fun texts(ads: List<com.google.gson.JsonObject>) = ads.map { it.get("text").asString }

    @Test
    fun startWaitsForTheVersionCheckThenOpensTheListAndSavesTheWhatsAppNumber() {
        val activity = Host.launch().get()
        // Until the version check answers, no screen is shown and the add button stays hidden.
        assertNull(activity.screen)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.add_fab).visibility)

        runUntil { activity.screen is ClientMainFragment }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.add_fab).visibility)
        assertEquals(data.getAsJsonObject("whats_app").get("phone").asString, PreferencesManager(activity).phone)
        // The server's version, 16 by default, is saved once the check passes.
        assertEquals(16, PreferencesManager(activity).version)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // an answer that comes while the app is in the background opens the list all the same
        val hidden = Host.launch().pause().stop().saveInstanceState(Bundle())
        runUntil { hidden.get().screen is ClientMainFragment }
    }

    @Test
    fun versionCheckPromptsOnlyForAnotherVersion() {
        val prefs = PreferencesManager(RuntimeEnvironment.getApplication())
        try {
            // Version 17 differs from the saved 16, so a prompt is expected, and no screen opens
            // until it is dismissed.
            Host.server.version = 17
            val first = Host.launch().get()
            runUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
            var prompt = ShadowAlertDialog.getLatestAlertDialog()
            assertNull(first.screen)
            (prompt as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            runUntil { first.screen is ClientMainFragment }
            assertEquals(17, prefs.version)

            // rotated before the answer, the new activity prompts; Back continues into the app
            Host.server.version = 18
            val rotated = Host.launch().apply { recreate() }.get()
            // Waits for either a screen or a prompt whose context wraps the recreated activity, so
            // a dialog from the instance before recreate() does not end the wait.
            runUntil { rotated.screen != null || (ShadowAlertDialog.getLatestAlertDialog()?.context as ContextWrapper?)?.baseContext === rotated }
            assertNull(rotated.screen)
            prompt = ShadowAlertDialog.getLatestAlertDialog()
            prompt.onBackPressed()
            runUntil { rotated.screen is ClientMainFragment }

            val same = Host.launch().get()
            runUntil { same.screen is ClientMainFragment }
            // Version 18 is now saved, so no new prompt is made, and the latest dialog is still
            // the one dismissed above.
            assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog())

            // With no version served, the check is expected to skip the prompt and open the list.
            Host.server.version = null
            val failed = Host.launch().get()
            runUntil { failed.screen is ClientMainFragment }
            assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog())

            // Port 1 on the loopback address is expected to refuse the connection, and the list
            // must open anyway.
            System.setProperty("api.url", "http://127.0.0.1:1/api/")
            val offline = Host.launch().get()
            runUntil { offline.screen is ClientMainFragment }
        } finally {
            Host.server.version = 16
            System.setProperty("api.url", Host.server.apiUrl)
        }
    }

    @Test
    fun mainListShowsCategoriesAndPagesOnScrollingToTheEnd() {
        val activity = startApp()
        val categories = activity.view<RecyclerView>(R.id.main_categories_recyclerview)
        runUntil { categories.adapter?.itemCount == 4 }
        assertEquals(data.getAsJsonArray("categories")[1].asJsonObject.get("title").asString,
            categories.rowText(1, R.id.category_title))
        assertEquals(texts(activeAds.take(5)), activity.adsShown())

        activity.scrollToEnd()
        assertEquals(View.VISIBLE, activity.view<ProgressBar>(R.id.page_progress).visibility)
        runUntil { activity.adsShown().size == 10 }
        activity.scrollToEnd()
        runUntil { activity.adsShown().size == 12 }
        assertEquals(texts(activeAds), activity.adsShown())

        // past the last page nothing more is asked for: no spinner, the list stays
        activity.scrollToEnd()
        assertEquals(View.GONE, activity.view<ProgressBar>(R.id.page_progress).visibility)
        assertEquals(12, activity.adsShown().size)
    }

    @Test
    fun pagingAppendsOnlyTheAskedPageAndALastPageThatCompletesTheCount() {
        val activity = startApp()
        val fragment = activity.screen as ClientMainFragment
        val ad = Ad(99, "t", "paged", 5, "som", Category(1, "c", "i"), "2026-12-01T00:00:00", true, false, null,
            "o", "1", null, null, Type(1, "t"), arrayListOf(), 0)
        // Each built page carries the same two ads, with the given next link and total count.
        fun page(next: String?, count: Int) = AdsResponse(count, next, "", arrayListOf(ad, ad))

        // The list starts with page 1's five ads. A next link of page=12 does not follow the page
        // asked for, so nothing is added.
        fragment.initAllAds(page("http://h/api/ads?page=12", 30))
        assertEquals(5, activity.adsShown().size)
        // A next link of page=3 follows page 2, the page asked for, so two ads are appended: 5 + 2
        // = 7. The same page again is ignored.
        fragment.initAllAds(page("http://h/api/ads?page=3", 30))
        assertEquals(7, activity.adsShown().size)
        fragment.initAllAds(page("http://h/api/ads?page=3", 30))
        assertEquals(7, activity.adsShown().size)
        // A last page with no next link is kept when it brings the list up to the count: 7 + 2 =
        // 9. A repeat would go past 9 and is dropped.
        fragment.initAllAds(page(null, 9))
        assertEquals(9, activity.adsShown().size)
        fragment.initAllAds(page(null, 9))
        assertEquals(9, activity.adsShown().size)
    }

    @Test
    fun searchListsMatchingAdsAndPullToRefreshReturnsToAllAds() {
        val activity = startApp()
        activity.menuItem(R.id.client_main_toolbar, R.id.action_search)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.search_view).visibility)
        // a refreshed page 1, answered before the search is sent but handed on after it, stays out
        activity.pullToRefresh(R.id.client_main_swipe)
        Thread.sleep(1000)
        // The query is in upper case while the expected matches compare in lower case, so the
        // search is expected to ignore case.
        activity.search(R.id.search_view, "САТЫЛАТ")
        val matching = activeAds.filter { "${it.get("title").asString} ${it.get("text").asString}".lowercase().contains("сатылат") }
        runUntil { activity.adsShown() == texts(matching.take(5)) }
        assertEquals(View.GONE, activity.view<View>(R.id.search_view).visibility)
        val list = activity.view<RecyclerView>(R.id.client_main_recyclerview)
        runUntil { list.findViewHolderForAdapterPosition(0) != null }

        // a row tapped before the new first page comes opens the ad it shows
        activity.pullToRefresh(R.id.client_main_swipe)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runUntil { (activity.screen as? AdDetailsFragment)?.view?.findViewById<TextView>(R.id.ad_detail_desc)?.text?.toString() == texts(matching)[0] }
        activity.onBackPressed()
        // Back shows the refreshed first page of all ads, not the search result.
        runUntil { activity.adsShown() == texts(activeAds.take(5)) }

        // so does the last page, answered before a refresh
        activity.scrollToEnd()
        runUntil { activity.adsShown().size == 10 }
        activity.scrollToEnd()
        // The sleep lets the last page be answered before the refresh is sent.
        Thread.sleep(1000)
        activity.pullToRefresh(R.id.client_main_swipe)
        runUntil { activity.adsShown() == texts(activeAds.take(5)) }
        activity.scrollToEnd()
        // After the refresh, paging starts again from page 2 instead of appending the stale last
        // page.
        runUntil { activity.adsShown() == texts(activeAds.take(10)) }
    }

    @Test
    fun sortListsAdsByPriceAndKeepsTheOrderWhenPaging() {
        val activity = startApp()
        // Expected orders come from the served records sorted by price.
        val byPrice = activeAds.sortedBy { it.get("price").asDouble }
        activity.menuItem(R.id.client_main_toolbar, R.id.action_sort)
        clickInLatestDialog(R.id.sort_bottom_asc)
        runUntil { activity.adsShown() == texts(byPrice.take(5)) }

        activity.menuItem(R.id.client_main_toolbar, R.id.action_sort)
        clickInLatestDialog(R.id.sort_bottom_desc)
        runUntil { activity.adsShown() == texts(byPrice.reversed().take(5)) }
        activity.scrollToEnd()
        // The second page keeps the descending order, giving the first ten of the reversed list.
        runUntil { activity.adsShown() == texts(byPrice.reversed().take(10)) }
    }

    @Test
    fun allAdsInTheSideMenuOpensAFreshMainList() {
        val activity = startApp()
        val searched = activity.screen
        activity.search(R.id.search_view, "Honda")
        runUntil { activity.adsShown().size == 1 }

        activity.sideMenu(R.id.all_ads_layout)
        // The !== check makes sure a new fragment replaced the searched one, rather than the old
        // one being reset.
        runUntil { activity.screen !== searched && activity.adsShown() == texts(activeAds.take(5)) }
    }

    @Test
    fun backPopsAScreenAndAsksBeforeLeavingAtTheRoot() {
        val activity = startApp()
        val main = activity.screen
        activity.sideMenu(R.id.currency_layout)
        runUntil { activity.screen is CurrencyFragment }
        activity.onBackPressed()
        runUntil { activity.screen === main }

        activity.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // At the root, Back asks before leaving, and the positive button finishes the activity.
        assertEquals("Выйти из приложения?", org.robolectric.Shadows.shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { activity.isFinishing }
    }
}

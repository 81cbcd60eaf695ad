/*
 * Robolectric tests that launch MainActivity against Host.server and check the ad list rows, the
 * details screen with its dial and WhatsApp intents, and the full-screen photo pager. openAd is
 * the shared way into details: it waits for a row to be laid out, taps it, and then waits for the
 * fetched description, because the details fragment is shown before its data arrives.
 */
package kg.android.toktogulmarket

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kg.android.toktogulmarket.utils.CustomViewPager
import kg.android.toktogulmarket.view.AdDetailsFragment
import kg.android.toktogulmarket.view.ClientMainFragment
import kg.android.toktogulmarket.view.ImageFullFragment
import kg.android.toktogulmarket.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.Host
import uk.co.senab.photoview.PhotoView

@RunWith(RobolectricTestRunner::class)
class AdDetailsTest {

    private fun MainActivity.openAd(position: Int): AdDetailsFragment {
        val list = view<RecyclerView>(R.id.client_main_recyclerview)
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        runUntil { (screen as? AdDetailsFragment)?.view?.findViewById<TextView>(R.id.ad_detail_desc)?.text?.isNotEmpty() == true }
        return screen as AdDetailsFragment
    }

    private fun MainActivity.shown(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun listShowsPriceByRuleDateAndText() {
        val activity = startApp()
        val list = activity.view<RecyclerView>(R.id.client_main_recyclerview)
        // Rows 0, 2 and 3 cover a dollar price, a som price and the negotiable label.
        assertEquals("350 $", list.rowText(0, R.id.newad_price))
        assertEquals("24000 c", list.rowText(2, R.id.newad_price))
        assertEquals("Келишим түрдө", list.rowText(3, R.id.newad_price))
        // Only the date part of the ad's timestamp is expected.
        assertEquals("2026-12-09", list.rowText(0, R.id.newad_date))
        assertEquals(activeAds[0].get("text").asString, list.rowText(0, R.id.newad_desc))
    }

    @Test
    fun tappingAnAdShowsItsDetailsAndThePhonesDialAndChat() {
        val activity = startApp()
        activity.openAd(0)
        // The served record with id 13 is the one the first row shows, so its fields are the
        // expected details.
        val served = Host.server.ads.first { it.get("id").asInt == 13 }
        assertEquals(served.get("text").asString, activity.shown(R.id.ad_detail_desc))
        assertEquals("350 $", activity.shown(R.id.ad_detail_price))
        assertEquals("2026-12-09", activity.shown(R.id.ad_detail_date))
        assertEquals(served.get("views_count").asString, activity.shown(R.id.ad_detail_views))
        assertEquals("Электроника", activity.shown(R.id.ad_detail_category))
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_phone2).visibility)
        assertEquals(3, activity.view<ViewPager>(R.id.ad_detail_images).adapter!!.count)

        activity.view<View>(R.id.ad_detail_phone1).performClick()
        val dial = activity.nextIntent()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI is expected with a space after tel:.
        assertEquals("tel: 996700111222", dial.data.toString())
        activity.view<View>(R.id.ad_detail_whatsapp).performClick()
        assertEquals("https://api.whatsapp.com/send?phone=996700111222", activity.nextIntent().data.toString())

        // the answer for a screen already left is dropped; an ad the server no longer has ends the loading
        activity.onBackPressed()
        runUntil { activity.screen is ClientMainFragment }
        val list = activity.view<RecyclerView>(R.id.client_main_recyclerview)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Running pending transactions at once makes the back press land before the ad's details
        // can answer.
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        val gone = Host.server.ads.first { it.get("id") == activeAds[1].get("id") }
        // The finally restores is_active, since Host.server is shared with the other tests.
        try {
            gone.addProperty("is_active", false)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // Waits for the loading dialog to close, which shows that the missing ad ended the
            // loading.
            runUntil { activity.screen is AdDetailsFragment && !(activity.screen as AdDetailsFragment).dialog.isShowing }
        } finally {
            gone.addProperty("is_active", true)
        }
    }

    @Test
    fun tappingTheSliderOpensZoomablePhotosWithAnIndicator() {
        val activity = startApp()
        activity.openAd(0)
        val slider = activity.view<ViewPager>(R.id.ad_detail_images)
        // The pager creates its pages only after layout, so the test waits for the first child
        // before tapping it.
        runUntil { slider.childCount > 0 }
        slider.getChildAt(0).performClick()
        runUntil { activity.screen is ImageFullFragment }

        val pager = activity.view<CustomViewPager>(R.id.zoom_image_viewpager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, activity.view<TabLayout>(R.id.zoom_indicator).tabCount)
        // Picasso sets the drawable asynchronously, so the wait ends only once the first photo has
        // loaded.
        runUntil { pager.childCount > 0 && (pager.getChildAt(0) as PhotoView).drawable != null }
    }

    @Test
    fun detailsHideTheMissingOrEmptyPhonesAndTheSliderWithoutAnImageAndShowNegotiablePrice() {
        val activity = startApp()
        // Row 4 has no image, no second phone and no WhatsApp number. Row 3 has a second phone,
        // images and a negotiable price.
        activity.openAd(4)
        assertEquals("15500 c", activity.shown(R.id.ad_detail_price))
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_images).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_phone2).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_whatsapp).visibility)

        activity.onBackPressed()
        runUntil { activity.screen is ClientMainFragment }
        activity.openAd(3)
        assertEquals("Келишим түрдө", activity.shown(R.id.ad_detail_price))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ad_detail_phone2).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ad_detail_images).visibility)
    }
}

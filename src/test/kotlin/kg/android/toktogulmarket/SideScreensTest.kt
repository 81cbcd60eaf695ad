package kg.android.toktogulmarket

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.iid.FirebaseInstanceId
import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.model.NamazTime
import kg.android.toktogulmarket.utils.PreferencesManager
import kg.android.toktogulmarket.view.AboutUsFragment
import kg.android.toktogulmarket.view.AddFragment
import kg.android.toktogulmarket.view.ClientMainFragment
import kg.android.toktogulmarket.view.CurrencyFragment
import kg.android.toktogulmarket.view.DevelopersFragment
import kg.android.toktogulmarket.view.MainActivity
import kg.android.toktogulmarket.view.MapFragment
import kg.android.toktogulmarket.view.NamazFragment
import kg.android.toktogulmarket.view.WeatherFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.Host
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class SideScreensTest {

    /**
     * Text of a TextView in the current screen, as a String.
     */
    private fun MainActivity.shown(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun advertiseAndAboutUsShowTheBackendsTexts() {
        val activity = startApp()
        activity.sideMenu(R.id.for_ad_layout)
        // The fragment can appear before its text has loaded, so both are waited for.
        runUntil { activity.screen is AddFragment && activity.shown(R.id.add_text) == text("advertise") }
        activity.onBackPressed()
        // Waiting for the main screen makes the next side-menu click start from there.
        runUntil { activity.screen is ClientMainFragment }

        activity.sideMenu(R.id.about_layout)
        runUntil { activity.screen is AboutUsFragment && activity.shown(R.id.about_text) == text("information") }
        assertEquals("Биз жөнүндө", activity.view<Toolbar>(R.id.about_toolbar).title)
    }

    @Test
    fun currencyRatesFillBuySellAndNbkrColumns() {
        val activity = startApp()
        activity.sideMenu(R.id.currency_layout)
        // Only the KZT NBKR cell is waited on; once it is filled, all twelve cells are read.
        runUntil { activity.screen is CurrencyFragment && activity.shown(R.id.currency_kzt_nbkr).isNotEmpty() }
        val rates = data.getAsJsonObject("currency_rates")
        val cells = mapOf("USD" to listOf(R.id.currency_usd_buy, R.id.currency_usd_sell, R.id.currency_usd_nbkr),
            "EURO" to listOf(R.id.currency_euro_buy, R.id.currency_euro_sell, R.id.currency_euro_nbkr),
            "RUB" to listOf(R.id.currency_rub_buy, R.id.currency_rub_sell, R.id.currency_rub_nbkr),
            "KZT" to listOf(R.id.currency_kzt_buy, R.id.currency_kzt_sell, R.id.currency_kzt_nbkr))
        for ((currency, ids) in cells) {
            // Each currency's array in the data is read as buy, sell, NBKR; for USD it must equal
            // the texts of usd_buy, usd_sell and usd_nbkr.
            assertEquals(rates.getAsJsonArray(currency).map { it.asString }, ids.map { activity.shown(it) })
        }
    }

    @Test
    fun weatherListsFiveDaysOfForecast() {
        val activity = startApp()
        activity.sideMenu(R.id.weather_layout)
        runUntil { activity.screen is WeatherFragment && activity.view<RecyclerView>(R.id.weather_recyclerview).adapter != null }
        val list = activity.view<RecyclerView>(R.id.weather_recyclerview)
        val first = data.getAsJsonArray("forecast")[0].asJsonObject
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(LocalDate.now().toString(), list.rowText(0, R.id.weather_date))
        assertEquals(first.getAsJsonObject("condition").get("text").asString, list.rowText(0, R.id.weather_desc))
        // The row appends " C" to the temperature as served.
        assertEquals("${first.get("maxtemp_c").asString} C", list.rowText(0, R.id.weather_item_max))
        assertEquals("${first.get("mintemp_c").asString} C", list.rowText(0, R.id.weather_item_min))
    }

    @Test
    fun prayerTimesShowDateDayAndTheCurrentTimeHighlighted() {
        val activity = startApp()
        activity.sideMenu(R.id.namaz_layout)
        runUntil { activity.screen is NamazFragment && activity.view<RecyclerView>(R.id.namaz_recyclerview).adapter != null }
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), activity.shown(R.id.namaz_date))
        val list = activity.view<RecyclerView>(R.id.namaz_recyclerview)
        assertEquals(6, list.adapter!!.itemCount)

        val fragment = activity.screen as NamazFragment
        val green = ContextCompat.getColor(activity, R.color.colorLightGreen)
        val white = ContextCompat.getColor(activity, R.color.colorWhite)
        // Waits until layout has settled and every item has a row, then reads each row's
        // background colour; a background that is not a ColorDrawable would throw here.
        fun colours(): List<Int> {
            runUntil { !list.isLayoutRequested && list.childCount == list.adapter!!.itemCount }
            return (0 until list.childCount).map { (list.getChildAt(it).background as ColorDrawable).color }
        }
        // Responses go straight to the fragment, so the highlight follows the given active flags
        // rather than the clock; only 12:00 is active, giving white, green, white.
        fragment.setNamazTimes(NamazResponse("t", "01.01.2026", "Жума",
            arrayListOf(NamazTime("05:00", "a", false), NamazTime("12:00", "b", true), NamazTime("18:00", "c", false))))
        assertEquals(listOf(white, green, white), colours())
        // Moving the flag to 05:00 checks that rows are recoloured on new data, not only coloured
        // once: green, white, white.
        fragment.setNamazTimes(NamazResponse("t", "01.01.2026", "Жума",
            arrayListOf(NamazTime("05:00", "a", true), NamazTime("12:00", "b", false), NamazTime("18:00", "c", false))))
        assertEquals(listOf(green, white, white), colours())
    }

    @Test
    fun mapIsHybridCentredOnTheRegionAtZoomNine() {
        val activity = startApp()
        activity.sideMenu(R.id.map_layout)
        runUntil { activity.screen is MapFragment }
        // The map fragment sits in MapFragment's child fragment manager, not the activity's.
        val map = activity.screen!!.childFragmentManager.findFragmentById(R.id.aksy_map) as SupportMapFragment
        var googleMap: GoogleMap? = null
        // The SupportMapFragment stub calls back at once, so googleMap is set before the asserts
        // below.
        map.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap2: GoogleMap?) { googleMap = googleMap2 }
        })
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap!!.mapType)
        // In the stub CameraPosition is a data class, so this compares target and zoom by value.
        assertEquals(CameraPosition(LatLng(41.5777979, 71.3883481), 9f), googleMap!!.cameraPosition)
    }

    @Test
    fun developersPhonesDialAndStoreLinksOpen() {
        val activity = startApp()
        activity.sideMenu(R.id.developers_layout)
        runUntil { activity.screen is DevelopersFragment }
        activity.view<TextView>(R.id.developers_phone1).performClick()
        // Tapping the first phone starts ACTION_DIAL with a tel: URI of the number shown.
        val dial = activity.nextIntent()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + activity.shown(R.id.developers_phone1), dial.data.toString())
        activity.view<TextView>(R.id.developers_playstore2).performClick()
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", activity.nextIntent().data.toString())
    }

    @Test
    fun shareSendsTheAppLink() {
        val activity = startApp()
        activity.sideMenu(R.id.share_layout)
        // The share entry goes through a chooser, which wraps the actual share intent in
        // EXTRA_INTENT.
        val chooser = activity.nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=kg.android.toktogulmarket", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun notificationsSwitchSavesTheChoiceAndRegistersTheToken() {
        val activity = startApp()
        // The FirebaseInstanceId stub keeps one token per install in preferences, so this is the
        // token the app registers; the wait shows start-up sent it as active.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        runUntil { Host.server.fcm[token]?.get("active")?.asBoolean == true }

        val switch = activity.view<com.google.android.material.navigation.NavigationView>(R.id.main_nav_view)
            .getHeaderView(0).findViewById<Switch>(R.id.notification_switch)
        // Turning the switch off must save the choice at once, then send an update the server
        // stores under the same token as inactive.
        switch.performClick()
        assertEquals(false, PreferencesManager(activity).notif)
        runUntil { Host.server.fcm[token]?.get("active")?.asBoolean == false }
    }
}

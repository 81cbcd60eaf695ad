package kg.android.toktogulmarket

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miguelcatalan.materialsearchview.MaterialSearchView
import android.view.inputmethod.EditorInfo
import kg.android.toktogulmarket.adapter.MainAdsAdapter
import kg.android.toktogulmarket.view.ClientMainFragment
import kg.android.toktogulmarket.view.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Host

/** What the stand-in serves, read from its data file. */
val data: JsonObject = JsonParser().parse(Host::class.java.getResourceAsStream("/stubs/market.json")!!.reader()).asJsonObject
/**
 * Throws when the key is missing or its object has no text field.
 */
fun text(key: String): String = data.getAsJsonObject(key).get("text").asString
/**
 * Recomputed on each read, and it keeps only active ads, as the server lists only those.
 */
val activeAds get() = data.getAsJsonArray("ads").map { it.asJsonObject }.filter { it.get("is_active").asBoolean }

fun runUntil(done: () -> Boolean) = Host.runUntil(10000, done)

/** Starts the app as the README does and waits for the main list's first page. */
fun startApp(): MainActivity {
    val activity = Host.launch().get()
    runUntil { activity.supportFragmentManager.findFragmentById(R.id.main_frame) is ClientMainFragment && activity.adsShown().size == 5 }
    return activity
}

val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.main_frame)

/**
 * Throws if no fragment is in main_frame or its view is not created yet.
 */
inline fun <reified T : View> MainActivity.view(id: Int): T = screen!!.requireView().findViewById(id)

/**
 * Tries the main list, then the category list; the result is empty when there is no screen, no
 * list or no adapter.
 */
fun MainActivity.adsShown(): List<String> =
    ((screen?.view?.findViewById<RecyclerView>(R.id.client_main_recyclerview)
        ?: screen?.view?.findViewById(R.id.categoryads_recyclerview))?.adapter as MainAdsAdapter?)?.ads?.map { it.text } ?: listOf()

fun MainActivity.sideMenu(entry: Int) {
    // Side-menu entries are views in the navigation header, not menu items, so they are clicked
    // directly.
    view<NavigationView>(R.id.main_nav_view).getHeaderView(0).findViewById<View>(entry).performClick()
}

fun MainActivity.menuItem(toolbar: Int, item: Int) {
    // The toolbar menu may be inflated after the screen appears, so the item is waited for first.
    runUntil { view<Toolbar>(toolbar).menu.findItem(item) != null }
    view<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
}

fun MainActivity.search(searchView: Int, query: String) {
    val edit = view<MaterialSearchView>(searchView).getChildAt(0) as EditText
    edit.setText(query)
    edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
}

fun MainActivity.pullToRefresh(swipe: Int) {
    // SwipeRefreshLayout does not notify its listener for setRefreshing, so the listener is read
    // from the private mListener field and called directly.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(view<SwipeRefreshLayout>(swipe)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

fun clickInLatestDialog(id: Int) {
    // The dialog may not be shown yet, so the wait lasts until the latest one contains the view.
    runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
}

fun MainActivity.nextIntent(): Intent = shadowOf(this).nextStartedActivity

fun RecyclerView.rowText(position: Int, id: Int): String {
    // A row is only bound after a layout pass, so it is waited for.
    runUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
}

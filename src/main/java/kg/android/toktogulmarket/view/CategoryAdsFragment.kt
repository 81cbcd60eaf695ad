/*
 * Shows the ads of one category in a two-column staggered grid and loads them page by page through
 * a presenter, in one of four modes: plain list, text search, ascending sort or descending sort.
 * Each mode switch resets nextPage to 1, clears the adapter, sets the mode flags and asks the
 * presenter for page 1. The presenter answers through initCategoryAds, initSearchedAds or
 * initSortedAds. Each of these drops an answer that doesn't belong to the current mode and appends
 * only the page that nextPage expects. The scroll listener then asks for later pages in the
 * current mode until nextPage becomes 0. Taps from the adapter open ad details, full-screen images
 * or the phone dialer.
 */
package kg.android.toktogulmarket.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.MainAdsAdapter
import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.presenter.CategoryAdsPresenter
import kg.android.toktogulmarket.presenter.MVPContract
import kotlinx.android.synthetic.main.fragment_category_ads.view.*

class CategoryAdsFragment : Fragment(),
                            MVPContract.CategoryAdsView,
                            MainAdsAdapter.OnAdsClickCallback {

    // Inflated layout, set in onCreateView; every view lookup and the toolbar title go through it,
    // so it must not be read before onCreateView runs.
    lateinit var rootView: View
    // Created in onCreateView after the adapter exists, because the first request's answer is
    // appended to the adapter.
    lateinit var categoryAdsPresenter: MVPContract.CategoryAdsPresenter
    lateinit var layoutManager: StaggeredGridLayoutManager
    lateinit var adsAdapter: MainAdsAdapter
    // Stays "0" unless the fragment's arguments supply an "id"; it is sent with every presenter
    // request.
    var categoryId = "0"
    // Page number to request next: it starts at 1, becomes 2 once page 1 is appended, and so on.
    // It is 0 once the last page is appended, and then no further pages are requested.
    var nextPage = 1
    // Host activity, set in onAttach; it is cast to AppCompatActivity or FragmentActivity wherever
    // the toolbar or fragment manager is needed.
    lateinit var mContext: Context
    // At most one of isAsc, isDesc and isSearched is true at a time, because every handler that
    // sets one clears the other two; all false means the plain category list.
    var isAsc = false
    var isDesc = false
    var isSearched = false
    // Last submitted query, reused when scrolling loads further search pages.
    var search = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When arguments exist, the "id" entry must be present; getString(...)!! throws otherwise.
        if (arguments != null) {
            categoryId = arguments!!.getString("id")!!
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored here because onCreateView and the click handlers read mContext, and onAttach runs
        // before them.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category_ads, container, false)

        // Left blank until the first plain-list page supplies the category title.
        rootView.categoryads_toolbar.title = ""
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)

        (mContext as AppCompatActivity).setSupportActionBar(rootView.categoryads_toolbar)

        // Not null here, since the toolbar was just installed as the support action bar.
        val actionBar = (mContext as AppCompatActivity).supportActionBar!!

        actionBar.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow behaves like the system back button.
        rootView.categoryads_toolbar.setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }

        rootView.categoryads_swipe.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                nextPage = 1
                // Refresh always reloads the plain category list, so later scroll loads call
                // getCategoryAds.
                categoryAdsPresenter.getCategoryAds(categoryId, nextPage)
                adsAdapter.clearAds()
                isAsc = false
                isDesc = false
                isSearched = false
                // The pull spinner stops at once; loading progress is shown by the page progress
                // bars instead.
                rootView.categoryads_swipe.isRefreshing = false
            }

        })

        rootView.category_ads_searchview.setOnQueryTextListener(object: MaterialSearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = false
                isDesc = false
                isSearched = true
                search = query
                categoryAdsPresenter.getSearchedAds(categoryId, query, nextPage)
                return false
            }

            // Typing alone loads nothing; only a submitted query starts a search.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

        })

        // Loads further pages as the user scrolls, always in the mode the flags select and always
        // for page nextPage.
        rootView.categoryads_recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward and sideways scrolls never trigger loading.
                if (dy > 0) {
                    val visibleItemCount = layoutManager.childCount
                    // Passing null lets the layout manager allocate an array sized to its span
                    // count, here 2.
                    val firstVisibleItemPositions: IntArray? = layoutManager.findFirstVisibleItemPositions(null)
                    val totalItemCount = layoutManager.itemCount
                    // With two spans, only the first span's first visible position is used; the
                    // next page is requested when the visible children reach the end of the loaded
                    // items, e.g. 6 visible + first at 14 >= 20 items; none once nextPage is 0.
                    if (visibleItemCount + firstVisibleItemPositions!![0] >= totalItemCount && nextPage != 0) {
                        // Every mode shows the small page progress bar first; the matching init
                        // method hides it again.
                        if (isSearched) {
                            rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility =
                                View.VISIBLE
                            categoryAdsPresenter.getSearchedAds(categoryId, search, nextPage)
                        }
                        else if (isAsc) {
                            rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility =
                                View.VISIBLE
                            categoryAdsPresenter.getSortedAds(categoryId, "asc", nextPage)
                        }
                        else if (isDesc) {
                            rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility =
                                    View.VISIBLE
                            categoryAdsPresenter.getSortedAds(categoryId, "desc", nextPage)
                        }
                        else {
                            rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility =
                                View.VISIBLE
                            categoryAdsPresenter.getCategoryAds(categoryId, nextPage)
                        }
                    }
                }
            }
        })

        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        // Must run before the scroll listener fires and before the first answer arrives, since
        // both use layoutManager and adsAdapter.
        initAdsAdapter()

        categoryAdsPresenter = CategoryAdsPresenter(this)

        categoryAdsPresenter.getCategoryAds(categoryId, nextPage)

        return rootView
    }

    // Handles plain-list pages: it sets the title and applies the shared paging rules.
    override fun initCategoryAds(adsResponse: AdsResponse) {
        // A page that answers the plain list after a search or a sort was chosen is dropped.
        if (isSearched || isAsc || isDesc) return

        if (adsResponse.results.isNotEmpty()) {
            // The title comes from the first ad's category, so an empty first page leaves the
            // toolbar title blank.
            rootView.categoryads_toolbar.title = adsResponse.results[0].category.title
        }

        if (adsResponse.next != null) {
            // The page number is the last query value of the next-page URL
            val pageNumber = Integer.parseInt(adsResponse.next.substringAfterLast("="))

            // A page is appended only when it is the page in nextPage, so a repeated or stale
            // response for another page is dropped instead of duplicating or mixing items.
            // Example: nextPage 2 and next ending in "=3" appends and sets nextPage to 3.
            if (pageNumber == nextPage + 1) {
                nextPage = pageNumber
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        }
        else {
            // With no next page, nextPage becomes 0 so scrolling asks for no more pages; the
            // results are appended only when they complete the server total.
            // Comparing against the total avoids appending the last page again when it is
            // delivered more than once, or a last page that answers an earlier list.
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        }

        // Both progress bars are hidden even when the page was not appended.
        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    // Uses the same paging rules as initCategoryAds but leaves the title alone, and accepts
    // answers only while a search is active.
    override fun initSearchedAds(adsResponse: AdsResponse) {
        if (!isSearched) return
        if (adsResponse.next != null) {
            val pageNumber = Integer.parseInt(adsResponse.next.substringAfterLast("="))

            if (pageNumber == nextPage + 1) {
                nextPage = pageNumber
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        } else {
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        }

        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    // Applies the same paging rules for sorted pages and accepts an answer while either sort
    // direction is active.
    override fun initSortedAds(adsResponse: AdsResponse) {
        if (!isAsc && !isDesc) return
        if (adsResponse.next != null) {
            val pageNumber = Integer.parseInt(adsResponse.next.substringAfterLast("="))

            if (pageNumber == nextPage + 1) {
                nextPage = pageNumber
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        } else {
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
            }
        }

        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Supplies the search and sort items.
        inflater.inflate(R.menu.search_menu, menu)

        val item = menu.findItem(R.id.action_search)
        // Binding the search item to the search view makes a tap on the item open the search view.
        rootView.category_ads_searchview.setMenuItem(item)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sort item is handled here; every item still reaches the superclass, whose
        // result is returned.
        when (item.itemId) {
            R.id.action_sort -> {
                initSortBottomSheet()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Offers the two sort directions in a bottom sheet; each choice resets paging like a new
    // search, requests page 1 in that order and closes the sheet.
    private fun initSortBottomSheet() {
        val view = layoutInflater.inflate(
            R.layout.sort_bottom_sheet,
            null
        )
        val dialog = BottomSheetDialog(mContext)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.sort_bottom_asc).setOnClickListener {
            nextPage = 1
            adsAdapter.clearAds()
            isAsc = true
            isDesc = false
            isSearched = false
            categoryAdsPresenter.getSortedAds(categoryId, "asc", nextPage)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.sort_bottom_desc).setOnClickListener {
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = false
                isDesc = true
                isSearched = false
                categoryAdsPresenter.getSortedAds(categoryId, "desc", nextPage)
            dialog.dismiss()
        }
        dialog.show()
    }

    // Builds an empty adapter and a two-span vertical staggered grid and attaches both to the
    // recycler view.
    private fun initAdsAdapter() {

        // Opening an ad passes its id as a string under "adId" to a new details fragment.
        val adDetailsClickCallback:(Ad) -> Unit = {
            val bundle = Bundle()
            bundle.putString("adId", it.id.toString())

            val fragment = AdDetailsFragment()
            fragment.arguments = bundle
            addFragment(fragment)
        }

        adsAdapter = MainAdsAdapter(mContext, arrayListOf(), adDetailsClickCallback)
        layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )

        rootView.findViewById<RecyclerView>(R.id.categoryads_recyclerview).layoutManager = layoutManager
        rootView.findViewById<RecyclerView>(R.id.categoryads_recyclerview).adapter = adsAdapter
    }

    // Collects the main image followed by every gallery image. When the ad has no main image, the
    // list stays empty even if galleries exist.
    override fun onImageClickListener(ad: Ad) {
        val imagesUrls = arrayListOf<String>()
        if (ad.image != null) {
            imagesUrls.add(ad.image)
            for (item in ad.galleries) {
                imagesUrls.add(item.image)
            }
        }

        val bundle = Bundle()
        bundle.putStringArrayList("images", imagesUrls)
        val imageFullFragment = ImageFullFragment()
        imageFullFragment.arguments = bundle
        // The image viewer is added on top of main_frame and put on the back stack, so back
        // returns to this list.
        requireFragmentManager().beginTransaction()
            .add(R.id.main_frame, imageFullFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onPhoneClickListener(number: String) {
        callPhone(number)
    }

    // ACTION_DIAL only opens the dialer with the number filled in, so no call starts without the
    // user.
    private fun callPhone(number: String) {
        startActivity(
            Intent (
            Intent.ACTION_DIAL,
            Uri.parse("tel:$number")))
    }

    // Adds rather than replaces, so this fragment and its loaded pages stay underneath, and back
    // returns to them.
    private fun addFragment(fragment: Fragment) {
        (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(R.id.main_frame, fragment)
            .addToBackStack(null)
            .commit()
    }


}

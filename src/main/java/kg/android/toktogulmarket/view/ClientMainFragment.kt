/*
 * Shows a paged list of ads with a horizontal category strip, a side drawer that opens other
 * screens, search, and sort. It acts as the view of a ClientMainPresenter: it asks for categories
 * and pages of ads, and the answers come back through initCategories, initAllAds, initSearchedAds,
 * initSortedAds or setAdsFailed. One adapter holds the shown ads, and a few fields record the
 * active listing and the next page to ask for. Refresh, search, sort and category clicks reset
 * those fields, and scrolling to the bottom reads them to request more. It also registers the
 * device's Firebase instance token together with the notification preference.
 */
package kg.android.toktogulmarket.view

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.CategoriesAdapter
import kg.android.toktogulmarket.adapter.MainAdsAdapter
import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.FCMCreate
import kg.android.toktogulmarket.model.Gallery
import kg.android.toktogulmarket.presenter.ClientMainPresenter
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.utils.PreferencesManager

class ClientMainFragment : Fragment(), MVPContract.ClientMainView, MainAdsAdapter.OnAdsClickCallback
{
    // Page to request next. It is 1 at start and after any reset, becomes the following page
    // number once a page is appended, and becomes 0 once the last page is appended, which stops
    // scroll loading.
    private var nextPage = 1
    // The shown handlers keep at most one of isSearched, isAsc and isDesc true. They pick which
    // presenter call the scroll handler makes and which answer callback accepts results; with all
    // false, the plain listing is active.
    private var isSearched = false
    private var isAsc = false
    private var isDesc = false
    // Last submitted query, reused for every later search page.
    private var search = ""
    private lateinit var layoutManager : LinearLayoutManager
    private lateinit var adsAdapter : MainAdsAdapter
    private lateinit var rootView : View
    private lateinit var mContext : Context
    private lateinit var mToggle : ActionBarDrawerToggle
    private lateinit var clientMainPresenter : MVPContract.ClientMainPresenter

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // The context given here is the host activity, and later code casts it to Activity and
        // FragmentActivity, so it must be set before onCreateView runs.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // rootView must be assigned first, because every helper called below, and
        // onCreateOptionsMenu, looks views up through it.
        rootView = inflater.inflate(R.layout.fragment_client_main, container, false)
        rootView.findViewById<Toolbar>(R.id.client_main_toolbar).title = this.getString(R.string.ads_text)

        // The completion callback reads clientMainPresenter, which is assigned only further down,
        // so that callback must not run before the assignment.
        getDeviceToken()
        // Without this, onCreateOptionsMenu is never called, so the search and sort items would
        // not appear.
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity).setSupportActionBar(rootView.findViewById<Toolbar>(R.id.client_main_toolbar))
        (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initSideNavView()

        clientMainPresenter = ClientMainPresenter(this)

        clientMainPresenter.getCategories()

        // The adapter must exist before the first page is requested, because every answer callback
        // appends to it.
        initAdsAdapter()

        // Starts the plain listing at page 1 with every mode flag false, so initAllAds accepts the
        // answer.
        clientMainPresenter.getPageAds(nextPage)

        rootView.findViewById<SwipeRefreshLayout>(R.id.client_main_swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener
        {
            override fun onRefresh()
            {
                // Refresh returns to the plain listing. nextPage goes back to 1 and the adapter is
                // emptied, so the page 1 answer passes the nextPage + 1 check in initAllAds.
                nextPage = 1
                // The swipe indicator replaces the full-screen progress bar here.
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                adsAdapter.clearAds()
                clientMainPresenter.getPageAds(nextPage)
                isAsc = false
                isDesc = false
                isSearched = false
                // The spinner is hidden at once rather than when the answer arrives.
                rootView.findViewById<SwipeRefreshLayout>(R.id.client_main_swipe).isRefreshing = false
            }
        })

        rootView.findViewById<MaterialSearchView>(R.id.search_view).setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener
        {
            override fun onQueryTextSubmit(query: String): Boolean
            {
                isAsc = false
                isDesc = false
                isSearched = true
                // The query is stored so later pages of the same search reuse it. Clearing the
                // adapter and resetting nextPage to 1 lets initSearchedAds accept page 1 of the
                // new results.
                search = query
                nextPage = 1
                adsAdapter.clearAds()
                clientMainPresenter.getSearchedAds(query, nextPage)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean
            {
                return false
            }
        })

        rootView.findViewById<NestedScrollView>(R.id.main_nestedscroll).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener
        {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            )
            {
                // getChildAt returns null when the scroll view has no child, which this guards
                // against before heights are read.
                if (v.getChildAt(v.childCount - 1) != null)
                {
                    // This is true only when scrolling down into the bottom of the content. For
                    // example, with a 3000 px child in a 1200 px viewport it triggers once scrollY
                    // reaches 1800 while moving downward.
                    if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY)
                    {
                        val visibleItemCount: Int = layoutManager.childCount
                        val totalItemCount: Int = layoutManager.itemCount
                        val pastVisibleItems: Int = layoutManager.findFirstVisibleItemPosition()

                        // Loading happens only when the last adapter item is already laid out, so
                        // each bottom reach asks for at most the page in nextPage, and for none
                        // once nextPage is 0.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount && nextPage != 0)
                        {
                            // The active mode decides which request is repeated for nextPage. The
                            // progress bar shown here is hidden by the matching callback or by
                            // setAdsFailed.
                            if (isSearched)
                            {
                                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.VISIBLE
                                clientMainPresenter.getSearchedAds(search, nextPage)
                            }
                            else if (isAsc)
                            {
                                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.VISIBLE
                                clientMainPresenter.getSortedAds("asc", nextPage)
                            }
                            else if (isDesc)
                            {
                                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.VISIBLE
                                clientMainPresenter.getSortedAds("desc", nextPage)
                            }
                            else
                            {
                                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.VISIBLE
                                clientMainPresenter.getPageAds(nextPage)
                            }
                        }
                    }
                }
            }
        })

        return rootView
    }

    private fun initAdsAdapter()
    {
        // The adapter starts empty and is filled only through addNewAds in the answer callbacks.
        val adsData : ArrayList<Ad> = arrayListOf()
        // Tapping an ad opens its details on top of this screen, passing the id as a string under
        // the key "adId".
        adsAdapter = MainAdsAdapter(mContext, adsData) {it : Ad ->
            val bundle = Bundle()
            bundle.putString("adId", it.id.toString())
            val adDetailsFragment = AdDetailsFragment()
            adDetailsFragment.arguments = bundle
            addFragment(adDetailsFragment)
        }
        // The same layoutManager is read by the scroll handler to decide whether the last item is
        // already laid out.
        layoutManager = LinearLayoutManager(requireContext())
        rootView.findViewById<RecyclerView>(R.id.client_main_recyclerview).layoutManager = layoutManager
        rootView.findViewById<RecyclerView>(R.id.client_main_recyclerview).adapter = adsAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        // Links the search toolbar item to the MaterialSearchView, which then shows the search
        // field when the item is tapped.
        rootView.findViewById<MaterialSearchView>(R.id.search_view).setMenuItem(item)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The sort item only opens the sheet and then falls through. mToggle handles the home
        // button, which opens or closes the drawer.
        if (item.itemId == R.id.action_sort)
        {
            initSortBottomSheet()
        }

        if (mToggle.onOptionsItemSelected(item))
        {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initSideNavView()
    {
        // Ties the home button to the drawer, so the toolbar's up arrow set earlier works as the
        // drawer toggle. syncState matches the icon to the drawer's current state.
        mToggle = ActionBarDrawerToggle(mContext as Activity, rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout), R.string.open_text, R.string.close_text)
        rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).addDrawerListener(mToggle)
        mToggle.syncState()
        // Every drawer entry and the notification switch sit in the navigation view's first header
        // view, not in its menu.
        val sideView = rootView.findViewById<NavigationView>(R.id.main_nav_view).getHeaderView(0)

        val pref = PreferencesManager(mContext)
        // The switch starts from the stored preference.
        sideView.findViewById<Switch>(R.id.notification_switch).isChecked = pref.notif
        sideView.findViewById<Switch>(R.id.notification_switch).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Either branch stores the new choice and then registers the token again, so the
                // server receives the updated notification flag with it.
                if (sideView.findViewById<Switch>(R.id.notification_switch).isChecked)
                {
                    pref.notif = true
                    getDeviceToken()
                }
                else
                {
                    pref.notif = false
                    getDeviceToken()
                }
            }
        })

        sideView.findViewById<ImageView>(R.id.close_drawer_img).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Each drawer entry closes the drawer first, with animation, and then opens its
                // screen.
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.for_ad_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                // addFragment stacks the screen above this one with a back stack entry, so Back
                // returns here with the list and paging state kept.
                addFragment(AddFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.categories_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(CategoriesFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.all_ads_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                // The all-ads entry builds a fresh instance of this fragment through
                // replaceFragment instead of stacking it.
                replaceFragment(ClientMainFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.about_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(AboutUsFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.currency_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(CurrencyFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.weather_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(WeatherFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.share_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                shareAppLink()
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.namaz_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(NamazFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.map_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(MapFragment())
            }
        })

        sideView.findViewById<ConstraintLayout>(R.id.developers_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).closeDrawer(Gravity.LEFT, true)
                addFragment(DevelopersFragment())
            }
        })
    }

    private fun shareAppLink()
    {
        // Sends a fixed link as plain text through the system chooser, so the user picks the app
        // to share with.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = "https://play.google.com/store/apps/details?id=kg.android.toktogulmarket"

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_text)))
    }

    // Adds the fragment over main_frame using the host activity's fragment manager. The back stack
    // entry has a null name, so Back removes only the added screen.
    private fun addFragment(fragment: Fragment)
    {
        (mContext as FragmentActivity).supportFragmentManager
            .beginTransaction()
            .add(R.id.main_frame, fragment)
            .addToBackStack(null)
            .commit()
    }

    // Pops back to a back stack entry named after the fragment's class, if one exists. Only when
    // none is found does it replace main_frame, and that replace adds no back stack entry. Entries
    // from addFragment carry a null name and never match.
    private fun replaceFragment(fragment: Fragment)
    {
        val backStateName: String = fragment.javaClass.name
        val manager: FragmentManager = requireFragmentManager()
        val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)

        if(!fragmentPopped)
        {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.replace(R.id.main_frame, fragment)
            ft.commit()
        }
    }

    private fun initSortBottomSheet()
    {
        // Each sort choice clears the list, sets only its own flag, restarts at page 1 and closes
        // the sheet, so initSortedAds accepts the first sorted page.
        val view: View = layoutInflater.inflate(R.layout.sort_bottom_sheet, null)
        val dialog = BottomSheetDialog(mContext)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.sort_bottom_asc).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = true
                isDesc = false
                isSearched = false
                clientMainPresenter.getSortedAds("asc", nextPage)
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.sort_bottom_desc).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = false
                isDesc = true
                isSearched = false
                clientMainPresenter.getSortedAds("desc", nextPage)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun getDeviceToken()
    {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult>
            {
                override fun onComplete(task: Task<InstanceIdResult>)
                {
                    // On failure the error is logged and no registration is sent.
                    if (!task.isSuccessful)
                    {
                        Log.w(ContentValues.TAG, "getInstanceId failed", task.exception)
                        return
                    }

                    // Get new Instance ID token
                    val token : String? = task.result?.token
                    // The preference is read when the token arrives, so it reflects the switch
                    // state stored just before the request.
                    val pref = PreferencesManager(mContext)
                    val fcmCreate = FCMCreate("user", "user", pref.notif, token.toString(), "android", 1)
                    clientMainPresenter.createFCM(fcmCreate)
                }
            })
    }

    private fun callPhone(number : String)
    {
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel: $number"))
        startActivity(callIntent)
    }

    // Collects the ad's main image followed by its gallery images for the full-screen viewer. When
    // the main image is null, the gallery is skipped too and the viewer gets an empty list.
    override fun onImageClickListener(ad: Ad)
    {
        val imageURLs = ArrayList<String>()

        if (ad.image != null)
        {
            imageURLs.add(ad.image)
            for (image : Gallery in ad.galleries)
            {
                imageURLs.add(image.image)
            }
        }

        val bundle = Bundle()
        bundle.putStringArrayList("images", imageURLs)
        val fullImageFragment = ImageFullFragment()
        fullImageFragment.arguments = bundle
        // Stacked over main_frame with a back stack entry, like addFragment, so Back returns to
        // the list.
        requireFragmentManager()
            .beginTransaction()
            .add(R.id.main_frame, fullImageFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onPhoneClickListener(number : String)
    {
        callPhone(number)
    }

    // Answer for a plain page.
    override fun initAllAds(adsResponse: AdsResponse)
    {
        // A page that answers a listing left for a search or a sort is dropped.
        if (isSearched || isAsc || isDesc) return
        if (adsResponse.next != null)
        {
            // The page number is taken from after the last '=' and must be a number, or toInt
            // throws. For example, a next value ending in =3 gives 3. With nextPage at 2, the
            // check 3 == 2 + 1 passes, the page is appended and nextPage becomes 3.
            val next : Int = adsResponse.next.substringAfterLast('=').toInt()
            // Results are appended only for the page in nextPage, whose next page is one past it.
            // A repeated, late or stale response for another page is dropped, so ads are not
            // listed twice and no page is skipped.
            if (next == nextPage + 1)
            {
                nextPage = next
                adsAdapter.addNewAds(adsResponse.results)
                // addNewAds is followed by a full notifyDataSetChanged so the list redraws with
                // the new rows.
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
        else
        {
            // With no next page this is the last page. It is appended only when it completes the
            // server's count, so another copy of it, or one that answers an earlier listing, is
            // ignored. nextPage then becomes 0 to mark the list as fully paged.
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size)
            {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
    }

    override fun initCategories(categories: ArrayList<Category>)
    {
        // Tapping a category resets the mode flags and paging, then replaces this screen with that
        // category's ads, passing the id as a string under the key "id". The back stack entry lets
        // Back return here.
        val categoriesAdapter = CategoriesAdapter(mContext, categories) {it : Category ->
            val bundle = Bundle()
            bundle.putString("id", it.id.toString())
            val categoryAdsFragment = CategoryAdsFragment()
            categoryAdsFragment.arguments = bundle
            isSearched = false
            isAsc = false
            isDesc = false
            nextPage = 1
            requireFragmentManager().beginTransaction().replace(R.id.main_frame, categoryAdsFragment).addToBackStack(null).commit()
        }
        // The category strip scrolls horizontally and is filled once per answer.
        rootView.findViewById<RecyclerView>(R.id.main_categories_recyclerview).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rootView.findViewById<RecyclerView>(R.id.main_categories_recyclerview).adapter = categoriesAdapter
    }

    override fun initSearchedAds(adsResponse: AdsResponse)
    {
        // This uses the same paging rules as initAllAds, for the search alone. The page number is
        // taken from after the last '=' and is appended only when it is the page in nextPage.
        if (!isSearched) return
        if (adsResponse.next != null)
        {
            val next : Int = adsResponse.next.substringAfterLast('=').toInt()
            // Example: after a new search, nextPage is 1, so only the answer whose next value ends
            // in =2 (page 1) is appended, and nextPage then becomes 2.
            if (next == nextPage + 1)
            {
                nextPage = next
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
        else
        {
            // Last page of the search results. It is appended only when it completes the server's
            // count.
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size)
            {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
    }

    override fun initSortedAds(adsResponse: AdsResponse)
    {
        // Ascending and descending pages share this callback, and any sorted answer is accepted
        // while either sort flag is set.
        if (!isAsc && !isDesc) return
        if (adsResponse.next != null)
        {
            val next : Int = adsResponse.next.substringAfterLast('=').toInt()
            // Same check as the plain listing: only the page that follows the pages already shown
            // is appended.
            if (next == nextPage + 1)
            {
                nextPage = next
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
        else
        {
            // Last page of the sorted results. It is appended only when it completes the server's
            // count.
            if (adsResponse.count == adsAdapter.itemCount + adsResponse.results.size)
            {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                adsAdapter.notifyDataSetChanged()
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
    }

    // Only the paging spinner is hidden. nextPage is left unchanged, so the next scroll to the
    // bottom asks for the same page again.
    override fun setAdsFailed()
    {
        rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
    }
}

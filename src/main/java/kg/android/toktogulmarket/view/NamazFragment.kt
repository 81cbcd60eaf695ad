/*
 * Shows one day's prayer times, loaded through a presenter. onCreateView sets up the toolbar with
 * a back arrow, creates a NamazPresenter bound to this view, asks it for the times, and shows a
 * progress bar. The presenter reports back through setNamazTimes, which fills in the date, the day
 * and a RecyclerView of times, then hides the progress bar. setNamazTimes writes through rootView,
 * so it may only run after onCreateView has assigned it. mContext is set in onAttach and is used
 * both for the activity cast and for the adapter.
 */
package kg.android.toktogulmarket.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.NamazTimesAdapter
import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.presenter.NamazPresenter
import kotlinx.android.synthetic.main.fragment_namaz.view.*

class NamazFragment : Fragment(), MVPContract.NamazView {

    lateinit var mContext: Context
    lateinit var rootView: View
    lateinit var namazPresenter: MVPContract.NamazPresenter
    lateinit var mToggle: ActionBarDrawerToggle

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_namaz, container, false)

        val toolbar: Toolbar = rootView.findViewById(R.id.namaz_toolbar)
        toolbar.title = getString(R.string.namaz_times_text_short)
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(toolbar)
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation icon triggers the activity's back press, so the up arrow acts as back.
        toolbar.setNavigationOnClickListener { (mContext as AppCompatActivity).onBackPressed() }

        // The presenter receives this fragment as its view so it can deliver results to
        // setNamazTimes, and a new one is created each time the view is created.
        namazPresenter = NamazPresenter(this)
        namazPresenter.getNamazTimes()

        val progressBar: ProgressBar = rootView.findViewById(R.id.namaz_progress)
        // The bar stays visible until setNamazTimes hides it.
        progressBar.visibility = View.VISIBLE

        return rootView
    }

    override fun setNamazTimes(namazResponse: NamazResponse) {
        // These fields are looked up on rootView through the synthetic accessors for
        // fragment_namaz.
        rootView.namaz_date.text = namazResponse.date
        rootView.namaz_day.text = namazResponse.day

        // The adapter receives the list of times from the response along with the stored context.
        val timesAdapter = NamazTimesAdapter(namazResponse.times, mContext)

        // A vertical linear layout shows the times one per row.
        rootView.namaz_recyclerview.layoutManager = LinearLayoutManager(context)
        rootView.namaz_recyclerview.adapter = timesAdapter

        val progressBar: ProgressBar = rootView.findViewById(R.id.namaz_progress)
        progressBar.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu removes any items the host activity added while this screen is shown.
        menu.clear()
    }
}

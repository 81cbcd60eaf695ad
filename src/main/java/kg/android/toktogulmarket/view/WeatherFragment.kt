/*
 * Shows a weather forecast list in a fragment with its own toolbar. onCreateView inflates the
 * layout, installs the toolbar as the host activity's action bar with an up arrow, asks a new
 * presenter for the forecast and shows a progress bar. The presenter later calls setWeather, which
 * fills the recycler view with the forecast days and hides the progress bar. setWeather reads
 * rootView, so it relies on onCreateView having run first.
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
import androidx.recyclerview.widget.RecyclerView

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.WeatherAdapter
import kg.android.toktogulmarket.model.WeatherResponse
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.presenter.WeatherPresenter

class WeatherFragment : Fragment(), MVPContract.WeatherView {

    lateinit var mContext: Context
    lateinit var rootView: View
    lateinit var mToggle: ActionBarDrawerToggle
    lateinit var weatherPresenter: MVPContract.WeatherPresenter

    /**
     * mContext is set here, before onCreateView runs, and onCreateView casts it to
     * AppCompatActivity, so the host activity must be one.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_weather, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.weather_toolbar)
        toolbar.title = getString(R.string.weather_text)
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(toolbar)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The up arrow runs the activity's own back handling rather than any fragment-specific
        // navigation.
        toolbar.setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }

        // The presenter gets this fragment as its view so it can call setWeather back; each new
        // view creates a new presenter and a new request.
        weatherPresenter = WeatherPresenter(this)
        // API key, "lat,lon" location, 5-day forecast, Russian language
        weatherPresenter.getWeather("YOUR_API_KEY", "41.8727845,72.9295633", "5", "ru")
        rootView.findViewById<ProgressBar>(R.id.weather_progress).visibility = View.VISIBLE
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu drops items added by the host activity or other fragments, so this
        // toolbar shows only the navigation icon. This callback runs only because of
        // setHasOptionsMenu(true) above.
        menu.clear()
    }
    /**
     * This is the only place the progress bar is hidden, so it stays visible until a response
     * arrives.
     */
    override fun setWeather(weatherResponse: WeatherResponse) {
        val adapter = WeatherAdapter(weatherResponse.forecast.forecastday)
        rootView.findViewById<RecyclerView>(R.id.weather_recyclerview).layoutManager = LinearLayoutManager(context)
        rootView.findViewById<RecyclerView>(R.id.weather_recyclerview).adapter = adapter
        rootView.findViewById<ProgressBar>(R.id.weather_progress).visibility = View.GONE
    }
}

/*
 * Shows buy, sell and NBKR rates for USD, EURO, RUB and KZT in a fixed grid of text views.
 * onAttach stores the context. onCreateView casts it to AppCompatActivity to make the fragment's
 * toolbar the action bar, with a back-pressing up arrow. It then inflates rootView before asking a
 * new presenter for rates, and the presenter answers through setCurrencyRates. The screen has no
 * loading indicator, so the views keep their layout defaults until that callback runs.
 */
package kg.android.toktogulmarket.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.CurrencyRate
import kg.android.toktogulmarket.presenter.CurrencyRatesPresenter
import kg.android.toktogulmarket.presenter.MVPContract

class CurrencyFragment : Fragment(), MVPContract.CurrencyRatesView {
    lateinit var rootView: View
    lateinit var currencyPresenter: MVPContract.CurrencyRatesPresenter
    lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_currency, container, false)
        rootView.findViewById<Toolbar>(R.id.currency_toolbar).title = getString(R.string.currency_text)
        // This opts the fragment into menu callbacks so onCreateOptionsMenu can clear the
        // inherited items.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.currency_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        rootView.findViewById<Toolbar>(R.id.currency_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }

        // The presenter takes this fragment as its view, so setCurrencyRates is called on this
        // instance. Every view recreation sends a fresh request.
        currencyPresenter = CurrencyRatesPresenter(this)
        currencyPresenter.getCurrencyRates()
        return rootView
    }

    /**
     * Each currency's list is read by position: index 0 fills the buy view, 1 the sell view and 2
     * the nbkr view. For example, USD [a, b, c] shows a under buy and c under nbkr. A null list
     * passes null to setText through the safe call. A list with fewer than three entries throws on
     * get. Each view is looked up by id on every call.
     */
    override fun setCurrencyRates(currencyRate: CurrencyRate) {
        rootView.findViewById<TextView>(R.id.currency_usd_buy).setText(currencyRate.USD?.get(0))
        rootView.findViewById<TextView>(R.id.currency_usd_sell).setText(currencyRate.USD?.get(1))
        rootView.findViewById<TextView>(R.id.currency_usd_nbkr).setText(currencyRate.USD?.get(2))
        rootView.findViewById<TextView>(R.id.currency_euro_buy).setText(currencyRate.EURO?.get(0))
        rootView.findViewById<TextView>(R.id.currency_euro_sell).setText(currencyRate.EURO?.get(1))
        rootView.findViewById<TextView>(R.id.currency_euro_nbkr).setText(currencyRate.EURO?.get(2))
        rootView.findViewById<TextView>(R.id.currency_rub_buy).setText(currencyRate.RUB?.get(0))
        rootView.findViewById<TextView>(R.id.currency_rub_sell).setText(currencyRate.RUB?.get(1))
        rootView.findViewById<TextView>(R.id.currency_rub_nbkr).setText(currencyRate.RUB?.get(2))
        rootView.findViewById<TextView>(R.id.currency_kzt_buy).setText(currencyRate.KZT?.get(0))
        rootView.findViewById<TextView>(R.id.currency_kzt_sell).setText(currencyRate.KZT?.get(1))
        rootView.findViewById<TextView>(R.id.currency_kzt_nbkr).setText(currencyRate.KZT?.get(2))

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu drops any option items contributed by the activity, so only the
        // toolbar title and up arrow remain.
        menu.clear()
    }
}

/*
 * Shows the screen for sending an ad: a toolbar with a back arrow and a text field filled from
 * AddPresenter. onCreateView sets rootView first, then starts the presenter request, which answers
 * through setInfo. The toolbar becomes the host activity's support action bar, so the host must be
 * an AppCompatActivity. The options menu is cleared so no items show on this screen.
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
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.presenter.AddPresenter
import kg.android.toktogulmarket.presenter.MVPContract
import kotlinx.android.synthetic.main.fragment_add.view.*

class AddFragment : Fragment(), MVPContract.AddView {

    lateinit var rootView: View
    lateinit var mToggle: ActionBarDrawerToggle
    lateinit var mContext: Context
    lateinit var addPresenter: MVPContract.AddPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_add, container, false)
        addPresenter = AddPresenter(this)
        addPresenter.getAdvertise()
        rootView.add_toolbar.title = getString(R.string.send_ad_text)
        // Without this, onCreateOptionsMenu below would not be called and the menu would not be
        // cleared.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(rootView.add_toolbar)
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation arrow behaves like the system Back button.
        rootView.add_toolbar.setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }
        rootView.add_text.setOnClickListener {
        }
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing removes any items already inflated into the shared menu by the activity or by
        // other fragments.
        menu.clear()
    }

    override fun setInfo(info: Advertise) {
        // Writes through rootView, which onCreateView set before the request started.
        rootView.findViewById<TextView>(R.id.add_text).text = info.text
    }
}

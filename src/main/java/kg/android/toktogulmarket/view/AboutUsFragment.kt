/*
 * Shows the about text. onCreateView inflates the layout, installs its toolbar as the host
 * activity's action bar, and asks the presenter for the text, which comes back later through
 * initInfo. The host must be an AppCompatActivity, since mContext is cast to it for the toolbar
 * and for Back.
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
import kg.android.toktogulmarket.model.Information
import kg.android.toktogulmarket.presenter.AboutUsPresenter
import kg.android.toktogulmarket.presenter.MVPContract

class AboutUsFragment : Fragment(), MVPContract.AboutUsView {

    // Screen that shows the information text supplied by the presenter through initInfo.
    lateinit var rootView: View
    /**
     * Set in onAttach, which runs before onCreateView, so the casts there can rely on it.
     */
    lateinit var mContext: Context
    lateinit var aboutUsPresenter: MVPContract.AboutUsPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.about_toolbar)
        toolbar.title = getString(R.string.about_text)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(toolbar)
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }
        aboutUsPresenter = AboutUsPresenter(this)
        aboutUsPresenter.getAboutText()
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super empties the shared menu, so no items added by the activity stay on
        // this toolbar.
        menu.clear()
    }

    override fun initInfo(info: Information) {
        // rootView is lateinit, so this works only once onCreateView has run.
        rootView.findViewById<TextView>(R.id.about_text).text = info.text
    }
}

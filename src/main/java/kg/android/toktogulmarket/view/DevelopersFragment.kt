/*
 * Shows a developers screen and makes its toolbar the host activity's action bar, with an up arrow
 * wired to the host's back handling. The host must be an AppCompatActivity, because the context
 * saved in onAttach is cast to one. Phone labels open the dialer with their text, store labels
 * open their store pages through ACTION_VIEW, and the options menu is emptied.
 */
package kg.android.toktogulmarket.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import kg.android.toktogulmarket.R

class DevelopersFragment : Fragment(){
    /**
     * Set in onAttach, which runs before onCreateView, so the casts there find it initialised.
     */
    lateinit var mContext: Context
    lateinit var mToggle: ActionBarDrawerToggle
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_developers, container, false)

        rootView.findViewById<Toolbar>(R.id.developers_toolbar).setTitle(getString(R.string.developers_text))

        setHasOptionsMenu(true)

        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById<Toolbar>(R.id.developers_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        // Delegates to the host's back handling. When the host is MainActivity, that pops the back
        // stack if it has entries and otherwise asks before exiting.
        rootView.findViewById<Toolbar>(R.id.developers_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed() }

        rootView.findViewById<TextView>(R.id.developers_phone1).setOnClickListener {
            // The number is read from the label at tap time, so whatever text the view holds then
            // is dialed.
            callPhone(rootView.findViewById<TextView>(R.id.developers_phone1).text.toString()) }

        rootView.findViewById<TextView>(R.id.developers_phone2).setOnClickListener {
            callPhone(rootView.findViewById<TextView>(R.id.developers_phone2).text.toString()) }

        rootView.findViewById<TextView>(R.id.developers_playstore).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))) }

        rootView.findViewById<TextView>(R.id.developers_playstore2).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"))) }

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears the items that the host or other fragments added, so the shared action bar shows
        // none here. This runs only because setHasOptionsMenu(true) was called.
        menu.clear()
    }

    private fun callPhone(number: String) {
        // ACTION_DIAL only fills the dialer with the number and the user still places the call, so
        // no call permission is needed.
        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        startActivity(dialIntent)
    }

}

/*
 * Shows a list of categories under the fragment's own toolbar. A presenter loads the list and
 * hands it back through initCategories. onAttach stores the context, and onCreateView casts it to
 * AppCompatActivity so it can install the toolbar as the support action bar, with an up arrow that
 * runs the activity's back handling. onCreateView also inflates rootView and then starts the
 * presenter request, so rootView already exists when initCategories uses it. Tapping a category
 * opens CategoryAdsFragment and passes it the category id.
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
import kg.android.toktogulmarket.adapter.CategoriesAdapter
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.presenter.CategoriesPresenter
import kg.android.toktogulmarket.presenter.MVPContract

class CategoriesFragment : Fragment(), MVPContract.CategoriesView {
    lateinit var mToggle: ActionBarDrawerToggle
    lateinit var mContext: Context
    lateinit var rootView: View
    lateinit var categoriesPresenter: MVPContract.CategoriesPresenter

    override fun initCategories(categories: ArrayList<Category>) {
        // The click lambda gets the tapped Category. The new fragment is added over main_frame
        // rather than replacing it, so this list stays underneath. Because the transaction is on
        // the back stack, Back pops the ads screen and shows the list again.
        val adapter = CategoriesAdapter(mContext, categories) {
            val categoryAdsFragment = CategoryAdsFragment()
            val bundle = Bundle()
            // CategoryAdsFragment reads the id from the "id" key as text, so the id is turned into
            // a string here.
            bundle.putString("id", it.id.toString())
            categoryAdsFragment.arguments = bundle
            requireFragmentManager().beginTransaction().add(R.id.main_frame, categoryAdsFragment).addToBackStack(null).commit()

        }
        rootView.findViewById<RecyclerView>(R.id.categories_recyclerview).layoutManager =
                LinearLayoutManager(context)
        rootView.findViewById<RecyclerView>(R.id.categories_recyclerview).adapter = adapter
        // The progress spinner stays visible until the presenter delivers data. If this callback
        // never runs, the spinner never hides.
        rootView.findViewById<ProgressBar>(R.id.categories_progress).visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories, container, false)
        rootView.findViewById<Toolbar>(R.id.categories_toolbar).title = getString(R.string.categories_kg_text)
        // Without this call onCreateOptionsMenu would not run, and the menu would not be cleared.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.categories_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        rootView.findViewById<Toolbar>(R.id.categories_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }
        // A new presenter is made each time the view is created, so every view creation requests
        // the categories again.
        categoriesPresenter = CategoriesPresenter(this)
        categoriesPresenter.getCategories()
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu removes any items the host activity inflated, so this fragment's
        // toolbar shows no option items.
        menu.clear()
    }

}

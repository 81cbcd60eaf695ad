/*
 * Loads the category list through a CategoriesRepository and hands it to the view's
 * initCategories. Apart from the repository, the presenter holds no state.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.repository.CategoriesRepository

class CategoriesPresenter(
        private val view: MVPContract.CategoriesView
): MVPContract.CategoriesPresenter, MVPContract.OnCategoriesGetListener {

    val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.initCategories(categories)
    }

    override fun getCategories() {
        // Registering this presenter as the listener routes the list to onCategoriesGetFinished
        // above.
        categoriesRepository.getCategories(this)
    }

}

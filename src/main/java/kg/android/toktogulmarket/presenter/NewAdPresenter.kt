/*
 * Backs the new-ad screen with three repositories, one each for categories, advertise info and ad
 * creation. The presenter is the listener for all three, so each callback simply forwards its
 * result to the view. The three requests are independent, and nothing here orders them. Only ad
 * creation reports failure.
 */
package kg.android.toktogulmarket.presenter

import java.util.ArrayList

import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.CreateAd
import kg.android.toktogulmarket.repository.AboutRepository
import kg.android.toktogulmarket.repository.AdsRepository
import kg.android.toktogulmarket.repository.CategoriesRepository

class NewAdPresenter(private val view: MVPContract.NewAdView) : MVPContract.NewAdPresenter,
    MVPContract.OnCategoriesGetListener,
    MVPContract.OnAdCreatedListener,
    MVPContract.OnAdvertiseGetListener {

    private val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()
    private val adsRepository: MVPContract.AdsRepository = AdsRepository()
    private val aboutRepository: MVPContract.AboutRepository = AboutRepository()

    override fun getCategories() {
        categoriesRepository.getCategories(this)
    }

    override fun getAdvertiseInfo() {
        aboutRepository.getAdvertise(this)
    }

    /**
     * Success or failure arrives later through onAdCreated or onAdCreateFailed.
     */
    override fun createNewAd(createAd: CreateAd) {
        adsRepository.createNewAd(createAd, this)
    }

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.setCategories(categories)
    }

    override fun onAdCreated() {
        view.setAdCreated()
    }

    override fun onAdCreateFailed() {
        view.setAdCreateFailed()
    }

    override fun onAdvertiseGetFinished(advertise: Advertise) {
        view.setAdvertiseInfo(advertise)
    }
}

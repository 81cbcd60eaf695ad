/*
 * Drives the main client screen: it loads categories, pages of all ads, and sorted or searched
 * ads, and it registers an FCMCreate record. It holds three repositories and passes itself as the
 * listener to the ad and category calls. Each kind of result therefore returns through its own
 * callback and reaches a separate view method. Of these, only paged ads report failure to the
 * view, through setAdsFailed.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.FCMCreate
import kg.android.toktogulmarket.repository.AdsRepository
import kg.android.toktogulmarket.repository.CategoriesRepository
import kg.android.toktogulmarket.repository.UserRepository

class ClientMainPresenter(
        private val view: MVPContract.ClientMainView
) : MVPContract.ClientMainPresenter, MVPContract.OnCategoriesGetListener,
        MVPContract.OnAdsGetListener, MVPContract.OnSortedAdsGetListener, MVPContract.OnSearchAdsGetListener,
        MVPContract.OnPageAdsGetListener {

    /**
     * These three repositories are created once per presenter, and every request below goes
     * through one of them.
     */
    val adsRepository: MVPContract.AdsRepository = AdsRepository()
    val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()
    val userRepository: MVPContract.UserRepository = UserRepository()

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.initCategories(categories)
    }

    override fun getCategories() {
        categoriesRepository.getCategories(this)
    }

    override fun getPageAds(page: Int) {
        adsRepository.getPageAds(page, this)
    }

    override fun getSearchedAds(search: String, page: Int) {
        adsRepository.getSearchedAds(search, page, this)
    }

    override fun getSortedAds(asc_or_desc: String, page: Int) {
        adsRepository.getSortedAds(asc_or_desc, page, this)
    }

    override fun createFCM(fcmCreate: FCMCreate) {
        // No listener is passed here, so the view is never told how the registration turns out.
        userRepository.createFCM(fcmCreate)
    }

    override fun onSearchAdsGetFinished(adsResponse: AdsResponse) {
        view.initSearchedAds(adsResponse)
    }

    override fun onSortedAdsGetFinished(adsResponse: AdsResponse) {
        view.initSortedAds(adsResponse)
    }

    override fun onPageAdsGetFinished(adsResponse: AdsResponse) {
        view.initAllAds(adsResponse)
    }

    override fun onPageAdsGetFailed() {
        view.setAdsFailed()
    }

    /**
     * No method in this class issues the request tied to this callback; paged ads arrive through
     * onPageAdsGetFinished instead.
     */
    override fun onAdsGetFinished(adsResponse: AdsResponse) {

    }

}

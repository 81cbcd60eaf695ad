/*
 * Serves one category's ads in three modes: plain paging, sorting and search. Each mode goes to a
 * shared AdsRepository with this presenter as the listener. Each mode has its own callback, so its
 * results land in a matching view method (initCategoryAds, initSortedAds or initSearchedAds), and
 * the view can tell them apart.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.repository.AdsRepository

class CategoryAdsPresenter(
        private val view: MVPContract.CategoryAdsView
) : MVPContract.CategoryAdsPresenter,
        MVPContract.OnCategoryAdsGetListener, MVPContract.OnSearchAdsGetListener, MVPContract.OnSortedAdsGetListener {


    /**
     * One repository instance serves all three request modes for the presenter's lifetime.
     */
    val adsRepository: MVPContract.AdsRepository = AdsRepository()

    override fun getCategoryAds(category_id: String, page: Int) {
        adsRepository.getCategoryAds(category_id, page, this)
    }

    override fun getSortedAds(category_id: String, asc_or_desc: String, page: Int) {
        // The presenter passes asc_or_desc on as given and does not check its value.
        adsRepository.getSortedCategoryAds(category_id, asc_or_desc, page, this)
    }

    override fun getSearchedAds(category_id: String, search: String, page: Int) {
        adsRepository.getSearchedCategoryAds(category_id, search, page, this)
    }

    override fun onCategoryAdsGetFinished(adsResponse: AdsResponse) {
        view.initCategoryAds(adsResponse)
    }

    override fun onSearchAdsGetFinished(adsResponse: AdsResponse) {
        view.initSearchedAds(adsResponse)
    }

    override fun onSortedAdsGetFinished(adsResponse: AdsResponse) {
        view.initSortedAds(adsResponse)
    }

}

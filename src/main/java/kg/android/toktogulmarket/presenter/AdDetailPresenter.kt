/*
 * Asks an AdsRepository for one ad by its id and forwards the outcome to the view: the Ad goes to
 * setAdDetail on success, and setAdDetailFailed is called on failure.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.repository.AdsRepository

class AdDetailPresenter(
        private val view: MVPContract.AdDetailView
): MVPContract.AdDetailPresenter, MVPContract.OnAdDetailGetListener {

    private val adsRepository: MVPContract.AdsRepository = AdsRepository()

    override fun getAdDetail(ad_id: String) {
        // The id is forwarded unchanged as a string, and this presenter is the listener for both
        // outcomes.
        adsRepository.getAdDetail(ad_id, this)
    }

    override fun onAdDetailsGetFinished(ad: Ad) {
        view.setAdDetail(ad)
    }

    override fun onAdDetailsGetFailed() {
        view.setAdDetailFailed()
    }
}

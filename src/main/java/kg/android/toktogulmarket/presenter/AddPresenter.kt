/*
 * Fetches Advertise data through an AboutRepository rather than an ads repository and passes it to
 * the view's setInfo.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.repository.AboutRepository

class AddPresenter(
        private val view: MVPContract.AddView
): MVPContract.AddPresenter, MVPContract.OnAdvertiseGetListener  {

    val aboutRepository: MVPContract.AboutRepository = AboutRepository()

    override fun getAdvertise() {
        // Only a finished callback is implemented here, so the view hears of success alone.
        aboutRepository.getAdvertise(this)
    }

    override fun onAdvertiseGetFinished(advertise: Advertise) {
        view.setInfo(advertise)
    }

}

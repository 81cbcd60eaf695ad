/*
 * Relays the view's request for about-us text to an AboutRepository and hands the Information it
 * delivers back to the view through initInfo.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.Information
import kg.android.toktogulmarket.repository.AboutRepository

class AboutUsPresenter(
        private val view: MVPContract.AboutUsView
): MVPContract.AboutUsPresenter, MVPContract.OnInfoGetListener {

    val aboutRepository: MVPContract.AboutRepository = AboutRepository()

    override fun getAboutText() {
        // The presenter passes itself as the listener, so the result comes back through
        // onInfoGetFinished below.
        aboutRepository.getInfo(this)
    }

    override fun onInfoGetFinished(info: Information) {
        view.initInfo(info)
    }

}

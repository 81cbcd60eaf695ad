/*
 * Relays two main-screen requests, the WhatsApp contact and the app version. Each goes to its own
 * repository with this presenter as listener. Results are forwarded to MainView, and only the
 * version request reports failure.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.Version
import kg.android.toktogulmarket.model.WhatsApp
import kg.android.toktogulmarket.repository.AboutRepository
import kg.android.toktogulmarket.repository.ServiceRepository

class MainPresenter(private val view: MVPContract.MainView) :
    MVPContract.MainPresenter,
    MVPContract.OnWhatsAppGetListener,
    MVPContract.OnAppVersionGetListener {

    /**
     * A new repository is created for each presenter instance, so nothing here is shared between
     * screens.
     */
    val aboutRepository: MVPContract.AboutRepository = AboutRepository()
    val serviceRepository: MVPContract.ServicesRepository = ServiceRepository()

    override fun getWhatsApp() {
        aboutRepository.getWhatsApp(this)
    }

    override fun getAppVersion() {
        serviceRepository.getAppVersion(this)
    }

    override fun onWhatsAppGetFinished(whatsApp: WhatsApp) {
        view.initWhatsApp(whatsApp)
    }

    override fun onAppVersionGetFinished(version: Version) {
        view.compareAppVersions(version)
    }

    override fun onAppVersionGetFailed() {
        view.appVersionGetFailed()
    }
}

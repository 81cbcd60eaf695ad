/*
 * Forwards the view's namaz-times request to a ServiceRepository owned by this presenter. The
 * result is handed to the view, and there is no failure path.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.repository.ServiceRepository

class NamazPresenter(private val view: MVPContract.NamazView) : MVPContract.NamazPresenter,
    MVPContract.OnNamazTimesGetListener {

    private val servicesRepository: MVPContract.ServicesRepository = ServiceRepository()

    override fun getNamazTimes() {
        servicesRepository.getNamazTimes(this)
    }

    override fun onNamazTimesGetFinished(namazResponse: NamazResponse) {
        view.setNamazTimes(namazResponse)
    }
}

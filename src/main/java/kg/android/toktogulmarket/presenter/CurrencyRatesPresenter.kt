/*
 * Fetches one CurrencyRate through a ServiceRepository and hands it to the view's
 * setCurrencyRates.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.CurrencyRate
import kg.android.toktogulmarket.repository.ServiceRepository

class CurrencyRatesPresenter(
        private val view: MVPContract.CurrencyRatesView
): MVPContract.CurrencyRatesPresenter, MVPContract.OnCurrencyRatesGetListener {

    private val serviceRepository: MVPContract.ServicesRepository = ServiceRepository()

    override fun getCurrencyRates() {
        // The presenter is the listener, so the rate returns via onCurrencyRatesGetFinished. Only
        // a finished callback is implemented.
        serviceRepository.getCurrencyRates(this)
    }

    override fun onCurrencyRatesGetFinished(currencyRate: CurrencyRate) {
        view.setCurrencyRates(currencyRate)
    }
}

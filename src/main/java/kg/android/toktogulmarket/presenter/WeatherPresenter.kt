/*
 * Passes a forecast request to its own ServiceRepository and hands the WeatherResponse to the
 * view. There is no failure callback.
 */
package kg.android.toktogulmarket.presenter

import kg.android.toktogulmarket.model.WeatherResponse
import kg.android.toktogulmarket.repository.ServiceRepository

class WeatherPresenter(private val view: MVPContract.WeatherView) : MVPContract.WeatherPresenter,
    MVPContract.OnWeatherGetListener {

    private val serviceRepository: MVPContract.ServicesRepository = ServiceRepository()

    /**
     * key, q, days and lang are not checked here.
     */
    override fun getWeather(key: String, q: String, days: String, lang: String) {
        serviceRepository.getWeatherForecast(key, q, days, lang, this)
    }

    override fun onWeatherGetFinished(weatherResponse: WeatherResponse) {
        view.setWeather(weatherResponse)
    }
}

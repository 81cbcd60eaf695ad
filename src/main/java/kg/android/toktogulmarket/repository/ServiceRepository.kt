/*
 * Fetches namaz times, currency rates, a weather forecast and the app version, each through a new
 * ApiRequest whose Retrofit callback feeds one listener method. The calls are asynchronous and
 * independent, with no state shared between them. The first three forward only a 2xx response with
 * a body and otherwise just log, leaving the listener uncalled. getAppVersion also reports every
 * non-success to its listener through onAppVersionGetFailed.
 */
package kg.android.toktogulmarket.repository

import android.content.ContentValues.TAG
import android.util.Log
import kg.android.toktogulmarket.model.CurrencyRate
import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.model.Version
import kg.android.toktogulmarket.model.WeatherResponse
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.service.ApiRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceRepository : MVPContract.ServicesRepository {
    override fun getNamazTimes(listener: MVPContract.OnNamazTimesGetListener) {
        ApiRequest().getNamazTimes(object : Callback<NamazResponse> {
            override fun onResponse(call: Call<NamazResponse>, response: Response<NamazResponse>) {
                // A 2xx reply with a null body is treated like an error and only logged.
                if (response.isSuccessful && response.body() != null) {
                    val times = response.body()
                    times?.let { listener.onNamazTimesGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<NamazResponse>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }

    override fun getCurrencyRates(listener: MVPContract.OnCurrencyRatesGetListener) {
        ApiRequest().getCurrencyRates(object : Callback<CurrencyRate> {
            override fun onResponse(call: Call<CurrencyRate>, response: Response<CurrencyRate>) {
                if (response.isSuccessful && response.body() != null) {
                    val rates = response.body()
                    // Rates are passed on exactly as received, with no check of their contents
                    // here.
                    rates?.let { listener.onCurrencyRatesGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<CurrencyRate>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }

    /**
     * The four strings go straight to ApiRequest.getWeatherForecast in this order, with no checks
     * here on empty or malformed values.
     */
    override fun getWeatherForecast(key: String, q: String, days: String, lang: String, listener: MVPContract.OnWeatherGetListener) {
        ApiRequest().getWeatherForecast(key, q, days, lang, object : Callback<WeatherResponse> {
            override fun onResponse(call: Call<WeatherResponse>, response: Response<WeatherResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val weather = response.body()
                    weather?.let { listener.onWeatherGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            // As with the other fetches, a failed weather request is only logged and the listener
            // receives nothing.
            override fun onFailure(call: Call<WeatherResponse>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }

    override fun getAppVersion(listener: MVPContract.OnAppVersionGetListener) {
        ApiRequest().getAppVersion(object : Callback<Version> {
            override fun onResponse(call: Call<Version>, response: Response<Version>) {
                // Unlike the other methods, this checks for exactly 200 rather than isSuccessful,
                // so a 201 or 204 reply also goes to onAppVersionGetFailed.
                if (response.code() == 200 && response.body() != null) {
                    val version = response.body()
                    version?.let { listener.onAppVersionGetFinished(it) }
                } else {
                    // The failure callback runs before the log line, so the listener learns of an
                    // error status as well as of a transport failure.
                    listener.onAppVersionGetFailed()
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<Version>, t: Throwable) {
                // Transport or conversion failures also reach onAppVersionGetFailed, so this
                // listener hears back on every outcome of the request.
                listener.onAppVersionGetFailed()
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }
}

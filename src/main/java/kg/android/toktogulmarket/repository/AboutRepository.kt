/*
 * Fetches three separate results (Information, WhatsApp and Advertise), each delivered to its own
 * listener callback. Each method builds a fresh ApiRequest, hands it an anonymous Retrofit
 * Callback and returns at once, so the result arrives later through that callback. Only a
 * successful response with a non-null body reaches the listener. HTTP errors and transport
 * failures are only logged, and the caller is never told about them. The three methods share no
 * state and can be called in any order.
 */
package kg.android.toktogulmarket.repository

import android.content.ContentValues.TAG
import android.util.Log
import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.model.Information
import kg.android.toktogulmarket.model.WhatsApp
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.service.ApiRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutRepository : MVPContract.AboutRepository {
    override fun getInfo(listener: MVPContract.OnInfoGetListener) {
        ApiRequest().getInfo(object : Callback<Information> {
            override fun onResponse(call: Call<Information>, response: Response<Information>) {
                // isSuccessful accepts any 2xx code, so a 204 with no body still falls to the else
                // branch through the null check.
                if (response.isSuccessful && response.body() != null) {
                    val info = response.body()
                    info?.let { listener.onInfoGetFinished(it) }
                } else {
                    // Code and message are joined with no separator, so a 404 with message "Not
                    // Found" logs as "404Not Found".
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            // Network and response-conversion failures land here, and the listener is not called.
            override fun onFailure(call: Call<Information>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }

    override fun getWhatsApp(listener: MVPContract.OnWhatsAppGetListener) {
        ApiRequest().getWhatsApp(object : Callback<WhatsApp> {
            override fun onResponse(call: Call<WhatsApp>, response: Response<WhatsApp>) {
                if (response.isSuccessful && response.body() != null) {
                    val whatsapp = response.body()
                    whatsapp?.let { listener.onWhatsAppGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<WhatsApp>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }

    override fun getAdvertise(listener: MVPContract.OnAdvertiseGetListener) {
        ApiRequest().getAdvertise(object : Callback<Advertise> {
            override fun onResponse(call: Call<Advertise>, response: Response<Advertise>) {
                if (response.isSuccessful && response.body() != null) {
                    val advertise = response.body()
                    advertise?.let { listener.onAdvertiseGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<Advertise>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }
}

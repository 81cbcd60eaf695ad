/*
 * createFCM sends the token through a fresh ApiRequest and returns before any answer comes, so its
 * caller cannot tell whether it worked.
 */
package kg.android.toktogulmarket.repository

import android.content.ContentValues.TAG
import android.util.Log
import kg.android.toktogulmarket.model.FCMCreate
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.service.ApiRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers the device token with the backend; the outcome is only logged.
 */
class UserRepository : MVPContract.UserRepository {
    override fun createFCM(fcmCreate: FCMCreate) {
        ApiRequest().createFCM(fcmCreate, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Reached for any HTTP answer, 2xx or not; with Void, no body is read.
                Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }
}

/*
 * Requests the category list through a fresh ApiRequest and delivers it asynchronously to the
 * listener passed in. The listener is called only when the response is 2xx with a non-null body.
 * Any other status, or a network failure, is logged and the listener gets no call.
 */
package kg.android.toktogulmarket.repository

import android.content.ContentValues.TAG
import android.util.Log
import java.util.ArrayList
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.service.ApiRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoriesRepository : MVPContract.CategoriesRepository {
    override fun getCategories(listener: MVPContract.OnCategoriesGetListener) {
        ApiRequest().getCategories(object : Callback<ArrayList<Category>> {
            override fun onResponse(call: Call<ArrayList<Category>>, response: Response<ArrayList<Category>>) {
                if (response.isSuccessful && response.body() != null) {
                    val categories = response.body()
                    // An empty list from the server still counts as a result and is passed on.
                    categories?.let { listener.onCategoriesGetFinished(it) }
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                }
            }

            override fun onFailure(call: Call<ArrayList<Category>>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }
}

/*
 * Turns the presenters' data requests into asynchronous Retrofit calls. Each method builds a new
 * ApiRequest, passes it a Callback and returns at once, and the answer reaches the MVPContract
 * listener later. Most calls share the generic callback helper, which picks onResult or onFailed.
 * Ad creation has its own callback because it needs only the status.
 */
package kg.android.toktogulmarket.repository

import android.content.ContentValues.TAG
import android.util.Log
import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.CreateAd
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.service.ApiRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each call goes to its ApiRequest counterpart; a 2xx with a body reaches the listener. Only page
 * loads, ad details and ad creation report failures, the others only log them.
 */
class AdsRepository : MVPContract.AdsRepository {

    /**
     * The listener call for a 2xx response with a body; every other outcome is logged and goes to
     * onFailed, which only page loads and ad details set.
     */
    private fun <T> callback(onFailed: () -> Unit = {}, onResult: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Both checks are needed: a 2xx with no body, such as a 204, goes to the failure
            // branch instead of handing null on.
            if (response.isSuccessful && response.body() != null) {
                response.body()?.let { onResult(it) }
            } else {
                // Code and message are joined with no separator, so 404 and Not Found log as
                // 404Not Found.
                Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                onFailed()
            }
        }

        // Retrofit calls this when no response could be produced, such as on a network error or a
        // body that failed to convert.
        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.d(TAG, "onFailure1: $t")
            onFailed()
        }
    }

    override fun getPageAds(page: Int, listener: MVPContract.OnPageAdsGetListener) {
        // The first lambda is onFailed and the trailing one is onResult. The list methods below
        // pass only onResult, so the default no-op onFailed applies to them.
        ApiRequest().getPageAds(page, callback<AdsResponse>({ listener.onPageAdsGetFailed() }) { listener.onPageAdsGetFinished(it) })
    }

    override fun getSortedAds(asc_or_desc: String, page: Int, listener: MVPContract.OnSortedAdsGetListener) {
        ApiRequest().getSortedAds(asc_or_desc, page, callback<AdsResponse> { listener.onSortedAdsGetFinished(it) })
    }

    override fun getSearchedAds(search: String, page: Int, listener: MVPContract.OnSearchAdsGetListener) {
        ApiRequest().getSearchedAds(search, page, callback<AdsResponse> { listener.onSearchAdsGetFinished(it) })
    }

    override fun getCategoryAds(category_id: String, page: Int, listener: MVPContract.OnCategoryAdsGetListener) {
        ApiRequest().getAdsByCategory(category_id, page, callback<AdsResponse> { listener.onCategoryAdsGetFinished(it) })
    }

    override fun getSortedCategoryAds(category_id: String, asc_or_desc: String, page: Int, listener: MVPContract.OnSortedAdsGetListener) {
        ApiRequest().getSortedCategoryAds(category_id, asc_or_desc, page, callback<AdsResponse> { listener.onSortedAdsGetFinished(it) })
    }

    override fun getSearchedCategoryAds(category_id: String, search: String, page: Int, listener: MVPContract.OnSearchAdsGetListener) {
        ApiRequest().getSearchedCategoryAds(category_id, search, page, callback<AdsResponse> { listener.onSearchAdsGetFinished(it) })
    }

    override fun getAdDetail(ad_id: String, listener: MVPContract.OnAdDetailGetListener) {
        ApiRequest().getAdDetail(ad_id, callback<Ad>({ listener.onAdDetailsGetFailed() }) { listener.onAdDetailsGetFinished(it) })
    }

    override fun createNewAd(createAd: CreateAd, listener: MVPContract.OnAdCreatedListener) {
        ApiRequest().createNewAd(createAd, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only the status matters here: any 2xx counts as created, whatever the body
                // holds.
                if (response.isSuccessful) {
                    listener.onAdCreated()
                } else {
                    Log.d(TAG, "onResponse1: ${response.code()}${response.message()}")
                    listener.onAdCreateFailed()
                }
            }

            // A failed connection reaches the listener the same way as a rejected request.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
                listener.onAdCreateFailed()
            }
        })
    }
}

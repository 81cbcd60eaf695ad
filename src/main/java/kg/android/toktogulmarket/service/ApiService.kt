/*
 * Declares the backend and weather endpoints as Retrofit methods, with paths relative to whichever
 * base URL the client was built with. Each method returns an unexecuted Call, which ApiRequest
 * enqueues. Path parameters are marked encoded, so Retrofit inserts them verbatim. Callers must
 * percent-encode them: a search of "red car" has to arrive as "red%20car", and a raw '/' would add
 * an extra path segment.
 */
package kg.android.toktogulmarket.service

import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.CurrencyRate
import kg.android.toktogulmarket.model.FCMCreate
import kg.android.toktogulmarket.model.Information
import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.model.Version
import kg.android.toktogulmarket.model.WeatherResponse
import kg.android.toktogulmarket.model.WhatsApp

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * These headers apply to this request only, not to the other endpoints.
     */
    @GET("ads")
    @Headers("Accept: application/json", "Content-Type: application/json")
    fun getPageAds(@Query("page") page: Int): Call<AdsResponse>
    @GET("categories")
    fun getCategories():Call<ArrayList<Category>>
    @GET("ads/by/category/{category_id}")
    fun getAdsByCategory(@Path(value = "category_id", encoded = true) category_id: String,
                         @Query("page") page: Int): Call<AdsResponse>
    @GET("ads/search/all/{search}")
    fun getSearchedAds(@Path(value = "search", encoded = true) search: String,
                       @Query("page") page: Int): Call<AdsResponse>

    /**
     * Both segments are inserted verbatim, so the category id and the search text each need
     * encoding before the call.
     */
    @GET("ads/search/by/category/{category_id}/{search}")
    fun getCategorySearchedAds(@Path(value = "category_id", encoded = true) category_id: String,
                               @Path(value = "search", encoded = true) search: String,
                               @Query("page") page: Int): Call<AdsResponse>
    /**
     * asc_or_desc is placed as a raw path segment. Its accepted values are decided by the server.
     */
    @GET("ads/sort/by/price/category/{category_id}/{asc_or_desc}")
    fun getSortedCategoryAds(@Path(value = "category_id", encoded = true) category_id: String,
                             @Path(value = "asc_or_desc", encoded = true) asc_or_desc: String,
                             @Query("page") page: Int): Call<AdsResponse>

    @GET("ads/sort/by/price/all/{asc_or_desc}")
    fun getSortedAds(@Path(value = "asc_or_desc", encoded = true) asc_or_desc: String,
                             @Query("page") page: Int): Call<AdsResponse>
    /**
     * The body is serialized to JSON by the shared Gson. Call<Void> discards the response body, so
     * success can be judged only from the status code.
     */
    @PUT("create/fcm")
    fun createFCM(@Body fcmCreate: FCMCreate):Call<Void>

    @GET("information")
    fun getInfo(): Call<Information>

    @GET("advertise/with_us")
    fun getAdvertise(): Call<Advertise>

    @GET("whats_app_number")
    fun getWhatsApp(): Call<WhatsApp>

    @GET("currency_rates")
    fun getCurrencyRate(): Call<CurrencyRate>

    @GET("namaz_times")
    fun getNamazTimes(): Call<NamazResponse>

    /**
     * This is the only endpoint used through the weather client. All values are strings, for
     * example days "3" gives forecast.json?key=…&q=…&days=3&lang=….
     */
    @GET("forecast.json")
    fun getWeatherForecast(@Query ("key") key:String,
                           @Query("q") q:String,
                           @Query("days") days: String,
                           @Query("lang") lang: String
    ):Call<WeatherResponse>

    @GET("version")
    fun getAppVersion(): Call<Version>

    @GET("ads/detail/{ad_id}")
    fun getAdDetail(@Path(value = "ad_id", encoded = true) ad_id: String):
    Call<Ad>

    @Multipart
    @POST("create/ads")
    fun createAd(@Part files: List<MultipartBody.Part>):
    Call<ResponseBody>
}

/*
 * Wraps two Retrofit clients that share one Gson instance: one points at the marketplace backend
 * and the other at the weather API. Gson is lenient and reads and writes dates as yyyy-MM-dd. Each
 * public method passes its arguments to the matching ApiService call and enqueues it, so callers
 * get results only through the Callback they pass in, never as a return value. createNewAd is the
 * only method that does more: it first turns a CreateAd into multipart form parts. Base URLs are
 * read from system properties once, when an instance is built.
 */
package kg.android.toktogulmarket.service

import com.google.gson.GsonBuilder

import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.model.AdsResponse
import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.CreateAd
import kg.android.toktogulmarket.model.CurrencyRate
import kg.android.toktogulmarket.model.FCMCreate
import kg.android.toktogulmarket.model.Information
import kg.android.toktogulmarket.model.NamazResponse
import kg.android.toktogulmarket.model.Version
import kg.android.toktogulmarket.model.WeatherResponse
import kg.android.toktogulmarket.model.WhatsApp

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiRequest {
    /**
     * Retrofit rejects a base URL whose path does not end in '/'. Any override through the
     * property must keep the trailing slash, or relative paths such as "ads" cannot resolve.
     */
    val API_URL = System.getProperty("api.url", "http://market-backend.example/api/")
    val WEATHER_URL = System.getProperty("weather.url", "https://api.weatherapi.com/v1/")
    val TAG = "AppRequests"
    /**
     * Lenient parsing accepts loosely formed JSON. The date pattern applies to Date fields in both
     * requests and responses.
     */
    private  val gson = GsonBuilder().setLenient().setDateFormat("yyyy-MM-dd").create()
    private val retrofitBuilder = Retrofit.Builder().baseUrl(API_URL).addConverterFactory(
        GsonConverterFactory.create(gson))
    private val weatherRetrofitBuilder = Retrofit.Builder().baseUrl(WEATHER_URL).addConverterFactory(
        GsonConverterFactory.create(gson))
    private val retrofit = retrofitBuilder.build()
    private val service = retrofit.create(ApiService::class.java)
    private val weatherRetrofit = weatherRetrofitBuilder.build()
    /**
     * Uses the same interface under a different base URL. Only getWeatherForecast is called on it,
     * so "forecast.json" resolves against WEATHER_URL.
     */
    private val weatherService = weatherRetrofit.create(ApiService::class.java)

    /**
     * enqueue runs the request off the calling thread. On Android, Retrofit delivers
     * onResponse/onFailure on the main thread. Pages are chosen with the page query, for example
     * ads?page=2.
     */
    fun getPageAds(page: Int, callback: Callback<AdsResponse>){
        service.getPageAds(page).enqueue(callback)
    }

    fun getCategories(callback: Callback<ArrayList<Category>>){
        service.getCategories().enqueue(callback)
    }

    fun getAdsByCategory(category_id: String,page: Int, callback: Callback<AdsResponse>){
        service.getAdsByCategory(category_id,page).enqueue(callback)
    }

    fun getSearchedAds(search: String,page: Int, callback: Callback<AdsResponse>){
        service.getSearchedAds(search,page).enqueue(callback)
    }

    fun getSearchedCategoryAds(category_id: String, search: String,page: Int, callback: Callback<AdsResponse>){
        service.getCategorySearchedAds(category_id,search,page).enqueue(callback)
    }

    fun getSortedCategoryAds(category_id: String, asc_or_desc: String, page: Int,callback: Callback<AdsResponse>){
        service.getSortedCategoryAds(category_id,asc_or_desc,page).enqueue(callback)
    }

    fun getSortedAds(asc_or_desc: String,page: Int, callback: Callback<AdsResponse>){
        service.getSortedAds(asc_or_desc,page).enqueue(callback)
    }

    fun createFCM(fcmCreate: FCMCreate, callback: Callback<Void>){
        service.createFCM(fcmCreate).enqueue(callback)
    }

    fun getInfo(callback: Callback<Information>){
        service.getInfo().enqueue(callback)
    }

    fun getAdvertise(callback: Callback<Advertise>){
        service.getAdvertise().enqueue(callback)
    }

    fun getWhatsApp(callback: Callback<WhatsApp>){
        service.getWhatsApp().enqueue(callback)
    }

    fun getCurrencyRates(callback: Callback<CurrencyRate>){
        service.getCurrencyRate().enqueue(callback)
    }

    fun getNamazTimes(callback: Callback<NamazResponse>){
        service.getNamazTimes().enqueue(callback)
    }

    /**
     * All four values go unchanged into query parameters, which Retrofit URL-encodes.
     */
    fun getWeatherForecast(key:String,q:String, days: String, lang: String,callback: Callback<WeatherResponse>){
        weatherService.getWeatherForecast(key, q, days, lang).enqueue(callback)
    }

    fun getAppVersion(callback: Callback<Version>){
        service.getAppVersion().enqueue(callback)
    }

    fun getAdDetail(ad_id: String,callback: Callback<Ad>){
        service.getAdDetail(ad_id).enqueue(callback)
    }

    fun createNewAd(createAd: CreateAd, callback: Callback<ResponseBody>){
        // Form fields are added in the order written. A CreateAd whose text, currency or phone
        // fields are null would fail here, because addFormDataPart takes non-null strings.
        val requestBody = MultipartBody.Builder()
            requestBody.setType(MultipartBody.FORM)
            requestBody.addFormDataPart("text", createAd.text)
            requestBody.addFormDataPart("price", createAd.price.toString())
            requestBody.addFormDataPart("currency", createAd.currency)
            requestBody.addFormDataPart("category", createAd.category.toString())
            // Every new ad is sent with is_active "False", whatever CreateAd holds.
            requestBody.addFormDataPart("is_active", "False")
            requestBody.addFormDataPart("phone_1", createAd.phone_1)
            requestBody.addFormDataPart("phone_2", createAd.phone_2)
            requestBody.addFormDataPart("phone_whats_app", createAd.phone_whats_app)
            // If the image file is missing, an empty text field named "image" is sent instead, so
            // the key is still present.
            if(createAd.image.exists()){
                val mainImage  = createAd.image
                requestBody.addFormDataPart("image", mainImage.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"),
                        mainImage)
                    )
            }else{
                requestBody.addFormDataPart("image", "")
            }
            // An empty gallery list still sends one empty "galleries" field.
            if(createAd.galleries.size == 0){
                requestBody.addFormDataPart("galleries", "")
            }else {
                // Each gallery becomes its own part under the repeated key "galleries". Missing
                // files become empty text parts. For example, 3 files with 1 missing give 2 file
                // parts plus 1 empty field.
                for (gallery in createAd.galleries) {
                    if (gallery.exists()) {
                        requestBody.addFormDataPart(
                            "galleries", gallery.name, RequestBody.create(
                                MediaType.parse("multipart/form-data"),
                                gallery
                            )
                        )
                    } else {
                        requestBody.addFormDataPart("galleries", "")

                    }
                }
            }
        // The builder only assembles the parts. parts() hands the list to the @Multipart method,
        // and Retrofit builds the envelope that is actually sent.
        service.createAd(requestBody.build().parts()).enqueue(callback)
    }

}

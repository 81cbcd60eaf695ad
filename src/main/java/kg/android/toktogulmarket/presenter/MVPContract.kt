/*
 * Declares the contracts that link each screen to its data. A request runs from a View to its
 * Presenter, then to a repository. The presenter passes itself as the listener. The repository
 * reports back through that listener's finished or failed method, and the presenter forwards the
 * result to its View. Only some listeners have a failed method, so many requests give the view no
 * way to learn that they failed.
 */
package kg.android.toktogulmarket.presenter

import java.util.ArrayList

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

interface MVPContract {

    /**
     * The three init methods each take an AdsResponse, one per request kind. setAdsFailed is the
     * only failure hook, and it matches the page-load failure in OnPageAdsGetListener.
     */
    interface ClientMainView {
        fun initCategories(categories: ArrayList<Category>)
        fun initAllAds(adsResponse: AdsResponse)
        fun initSortedAds(adsResponse: AdsResponse)
        fun initSearchedAds(adsResponse: AdsResponse)
        fun setAdsFailed()
    }

    /**
     * page is passed through unchanged to AdsRepository. createFCM returns nothing to the view,
     * because UserRepository.createFCM takes no listener.
     */
    interface ClientMainPresenter {
        fun getCategories()
        fun getPageAds(page: Int)
        /**
         * asc_or_desc is a plain String, and nothing in these contracts limits which values it may
         * hold.
         */
        fun getSortedAds(asc_or_desc: String, page: Int)
        fun getSearchedAds(search: String, page: Int)

        fun createFCM(fcmCreate: FCMCreate)
    }

    interface AddView {
        fun setInfo(info: Advertise)
    }

    interface AddPresenter {
        fun getAdvertise()
    }

    /**
     * compareAppVersions only receives the fetched Version. Any comparison with the installed
     * version is left to the view.
     */
    interface MainView {

        fun compareAppVersions(version: Version)

        fun initWhatsApp(whatsapp: WhatsApp)
        fun appVersionGetFailed()
    }

    interface MainPresenter {
        fun getWhatsApp()
        fun getAppVersion()
    }

    interface AboutUsView {
        fun initInfo(info: Information)
    }

    interface AboutUsPresenter {
        fun getAboutText()
    }

    /**
     * Unlike ClientMainView, this view has no failure method, so failed category-ad loads go
     * unreported.
     */
    interface CategoryAdsView {
        fun initCategoryAds(adsResponse: AdsResponse)
        fun initSortedAds(adsResponse: AdsResponse)
        fun initSearchedAds(adsResponse: AdsResponse)
    }

    /**
     * Each method maps to the category variant in AdsRepository, with category_id carried as a
     * String.
     */
    interface CategoryAdsPresenter {
        fun getCategoryAds(category_id: String, page: Int)
        fun getSortedAds(category_id: String, asc_or_desc: String, page: Int)
        fun getSearchedAds(category_id: String, search: String, page: Int)
    }

    interface CategoriesView {
        fun initCategories(categories: ArrayList<Category>)
    }

    interface CategoriesPresenter {
        fun getCategories()
    }

    interface NamazView {
        fun setNamazTimes(namazResponse: NamazResponse)
    }

    interface NamazPresenter {
        fun getNamazTimes()
    }

    interface CurrencyRatesView {
        fun setCurrencyRates(currencyRate: CurrencyRate)
    }

    interface CurrencyRatesPresenter {
        fun getCurrencyRates()
    }

    interface AdDetailView {
        fun setAdDetail(ad: Ad)
        fun setAdDetailFailed()
    }

    interface AdDetailPresenter {
        fun getAdDetail(ad_id: String)
    }

    interface WeatherView {
        fun setWeather(weatherResponse: WeatherResponse)
    }

    /**
     * All four strings are forwarded as they are to ServicesRepository.getWeatherForecast.
     */
    interface WeatherPresenter {
        fun getWeather(key: String, q: String, days: String, lang: String)
    }

    /**
     * The screen fills from two separate requests, advertise info and categories. setAdCreated and
     * setAdCreateFailed pair with OnAdCreatedListener.
     */
    interface NewAdView {
        fun setAdvertiseInfo(advertise: Advertise)
        fun setCategories(categories: ArrayList<Category>)
        fun setAdCreated()
        fun setAdCreateFailed()
    }

    interface NewAdPresenter {
        fun getAdvertiseInfo()
        fun getCategories()
        fun createNewAd(createAd: CreateAd)
    }

    /**
     * Listeners run in the repository-to-presenter direction. A presenter implements the ones it
     * needs and passes itself to the repository.
     */
    interface OnCategoriesGetListener {
        fun onCategoriesGetFinished(categories: ArrayList<Category>)
    }

    interface OnAdsGetListener {
        fun onAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnCategoryAdsGetListener {
        fun onCategoryAdsGetFinished(adsResponse: AdsResponse)
    }

    /**
     * Separate from OnAdsGetListener because page loads are the only ad list requests with a
     * failure path.
     */
    interface OnPageAdsGetListener {
        fun onPageAdsGetFinished(adsResponse: AdsResponse)
        fun onPageAdsGetFailed()
    }

    /**
     * This listener is shared by getSortedAds and getSortedCategoryAds, and OnSearchAdsGetListener
     * is shared the same way. A presenter using both calls cannot tell which request a result came
     * from unless it tracks that itself.
     */
    interface OnSortedAdsGetListener {
        fun onSortedAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnSearchAdsGetListener {
        fun onSearchAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnAdCreatedListener {
        fun onAdCreated()
        fun onAdCreateFailed()
    }

    interface OnAdDetailGetListener {
        fun onAdDetailsGetFinished(ad: Ad)
        fun onAdDetailsGetFailed()
    }

    interface OnInfoGetListener {
        fun onInfoGetFinished(info: Information)
    }

    interface OnWhatsAppGetListener {
        fun onWhatsAppGetFinished(whatsApp: WhatsApp)
    }

    interface OnAdvertiseGetListener {
        fun onAdvertiseGetFinished(advertise: Advertise)
    }

    interface OnNamazTimesGetListener {
        fun onNamazTimesGetFinished(namazResponse: NamazResponse)
    }

    interface OnCurrencyRatesGetListener {
        fun onCurrencyRatesGetFinished(currencyRate: CurrencyRate)
    }

    interface OnWeatherGetListener {
        fun onWeatherGetFinished(weatherResponse: WeatherResponse)
    }

    interface OnAppVersionGetListener {
        fun onAppVersionGetFinished(version: Version)
        fun onAppVersionGetFailed()
    }

    interface CategoriesRepository {
        fun getCategories(listener: OnCategoriesGetListener)
    }

    /**
     * There is no listener here, so whether the FCM record was created is never reported back.
     */
    interface UserRepository {
        fun createFCM(fcmCreate: FCMCreate)
    }

    interface ServicesRepository {
        fun getNamazTimes(listener: OnNamazTimesGetListener)
        fun getCurrencyRates(listener: OnCurrencyRatesGetListener)
        fun getWeatherForecast(key: String, q: String, days: String, lang: String, listener: OnWeatherGetListener)
        fun getAppVersion(listener: OnAppVersionGetListener)
    }

    interface AboutRepository {
        fun getInfo(listener: OnInfoGetListener)
        fun getWhatsApp(listener: OnWhatsAppGetListener)
        fun getAdvertise(listener: OnAdvertiseGetListener)
    }

    /**
     * Only getPageAds, getAdDetail and createNewAd take listeners with a failure callback.
     */
    interface AdsRepository {
        fun getPageAds(page: Int, listener: OnPageAdsGetListener)
        fun getSortedAds(asc_or_desc: String, page: Int, listener: OnSortedAdsGetListener)
        fun getSearchedAds(search: String, page: Int, listener: OnSearchAdsGetListener)
        fun getCategoryAds(category_id: String, page: Int, listener: OnCategoryAdsGetListener)
        fun getSortedCategoryAds(category_id: String, asc_or_desc: String, page: Int, listener: OnSortedAdsGetListener)
        fun getSearchedCategoryAds(category_id: String, search: String, page: Int, listener: OnSearchAdsGetListener)
        fun getAdDetail(ad_id: String, listener: OnAdDetailGetListener)
        fun createNewAd(createAd: CreateAd, listener: OnAdCreatedListener)
    }
}

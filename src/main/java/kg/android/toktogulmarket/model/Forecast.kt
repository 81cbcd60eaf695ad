/*
 * Wraps a list of ForecastDay entries, each pairing a date with its Day values.
 */
package kg.android.toktogulmarket.model

data class Forecast(
    val forecastday: ArrayList<ForecastDay>
)

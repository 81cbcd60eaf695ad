/*
 * Wraps a single Forecast value and carries no other field.
 */
package kg.android.toktogulmarket.model

data class WeatherResponse (
        val forecast: Forecast
)

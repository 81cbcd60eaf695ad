/*
 * Pairs a date string with that date's Day temperatures and condition.
 */
package kg.android.toktogulmarket.model

data class ForecastDay(
    val date: String,
    val day: Day
)

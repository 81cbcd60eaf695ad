/*
 * Holds one day's maximum and minimum temperatures as strings, plus its Condition.
 */
package kg.android.toktogulmarket.model

data class Day(
    val maxtemp_c: String,
    val mintemp_c: String,
    val condition: Condition
)

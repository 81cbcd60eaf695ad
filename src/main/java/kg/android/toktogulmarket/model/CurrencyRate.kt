/*
 * Holds a nullable list of strings for each of four currency keys, so each list must be
 * null-checked before use.
 */
package kg.android.toktogulmarket.model

data class CurrencyRate(
    val USD: ArrayList<String>?,
    val EURO: ArrayList<String>?,
    val RUB: ArrayList<String>?,
    val KZT: ArrayList<String>?
)

/*
 * Pairs a text with an icon string; neither field may be null.
 */
package kg.android.toktogulmarket.model

data class Condition(
    val text: String,
    val icon: String
)

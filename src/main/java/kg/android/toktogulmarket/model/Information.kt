/*
 * Pairs an integer id with a text string.
 */
package kg.android.toktogulmarket.model

data class Information(
    val id: Int,
    val text: String
)

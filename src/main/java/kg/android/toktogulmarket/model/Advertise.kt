/*
 * Pairs an integer id with a text; neither field may be null.
 */
package kg.android.toktogulmarket.model

data class Advertise (
    val id: Int,
    val text: String
)

/*
 * Holds one gallery image as a string, unlike the File objects kept in CreateAd.galleries.
 */
package kg.android.toktogulmarket.model

data class Gallery(
    val image: String
)

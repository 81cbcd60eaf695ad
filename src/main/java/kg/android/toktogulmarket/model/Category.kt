/*
 * Holds a category's id, title and image; none may be null.
 */
package kg.android.toktogulmarket.model

data class Category(
    val id : Int,
    val title : String,
    val image : String
)

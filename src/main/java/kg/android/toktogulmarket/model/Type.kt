/*
 * Pairs a numeric id with a display title and stores nothing else.
 */
package kg.android.toktogulmarket.model

data class Type (
        val id : Int,
        val title : String
)

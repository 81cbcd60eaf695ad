/*
 * Wraps a list of ads with a count; only next is nullable.
 */
package kg.android.toktogulmarket.model

import java.util.ArrayList

data class AdsResponse(
    val count : Int,
    val next : String?,
    val previous : String,
    val results : ArrayList<Ad>
)

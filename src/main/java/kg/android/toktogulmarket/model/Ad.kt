/*
 * Holds one ad with its category, type, galleries and view count; of its fields, only image,
 * phone_2 and phone_whats_app may be null.
 */
package kg.android.toktogulmarket.model

import java.util.ArrayList

data class Ad(
    val id : Int,
    val title : String,
    val text : String,
    val price : Number,
    val currency : String,
    val category : Category,
    val create_at : String,
    val is_active : Boolean,
    val is_top : Boolean,
    val image : String?,
    val owner_name : String,
    val phone_1 : String,
    val phone_2 : String?,
    val phone_whats_app : String?,
    val type : Type,
    val galleries : ArrayList<Gallery>,
    val views_count : Int
)

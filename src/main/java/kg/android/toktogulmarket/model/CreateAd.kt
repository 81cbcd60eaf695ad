/*
 * Bundles one ad's fields: nullable id and price, text, currency, category, active flag, three
 * phone strings, a main image file and gallery files.
 */
package kg.android.toktogulmarket.model

import java.io.File

data class CreateAd(
    val id: Int?, val text: String, val price: Number?,
    val currency: String, val category: Int, val is_active: Boolean,
    val image: File, val phone_1: String, val phone_2: String,
    val phone_whats_app: String, val galleries: ArrayList<File>
)

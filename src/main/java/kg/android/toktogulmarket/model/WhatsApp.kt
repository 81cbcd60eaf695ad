/*
 * Pairs a numeric id with a phone number that is kept as a string.
 */
package kg.android.toktogulmarket.model

data class WhatsApp (
        val id : Int,
        val phone : String
)

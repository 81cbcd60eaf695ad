/*
 * Pairs a record id with an Android version held as an integer.
 */
package kg.android.toktogulmarket.model

data class Version (
        val id: Int,
        val version_android: Int
)

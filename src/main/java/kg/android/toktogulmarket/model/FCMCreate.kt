/*
 * Holds a device registration record: name, device id, active flag, registration id, type string
 * and an integer user id.
 */
package kg.android.toktogulmarket.model

data class FCMCreate(
    val name: String,
    val device_id: String,
    val active: Boolean,
    val registration_id: String,
    val type: String,
    val user: Int
)

package kg.android.toktogulmarket.utils

import android.content.Context

/**
 * The app's saved settings: the WhatsApp number (null until fetched), the last app version seen
 * and the notifications switch.
 */
class PreferencesManager(context: Context) {
    /**
     * Private to the app; all three settings share this one file.
     */
    private val preferences = context.getSharedPreferences("toktogul_market", Context.MODE_PRIVATE)

    var phone: String?
        get() = preferences.getString("phone", null)
        set(value) = preferences.edit().putString("phone", value).apply()

    /**
     * 0 until a version has been saved.
     */
    var version: Int
        get() = preferences.getInt("version", 0)
        set(value) = preferences.edit().putInt("version", value).apply()

    /**
     * Notifications are on until they are switched off.
     */
    var notif: Boolean
        get() = preferences.getBoolean("notif", true)
        set(value) = preferences.edit().putBoolean("notif", value).apply()
}

/*
 * Thin SharedPreferences wrappers. Reads take a default for a missing key. Each write opens its
 * own editor and calls apply, which updates the in-memory values at once and saves to disk in the
 * background. getInt and getLong throw ClassCastException when the key holds another type.
 */
package prefs

import android.content.SharedPreferences

object PreferenceUtils {
    @JvmStatic
    fun getString(preferences: SharedPreferences, key: String, default: String?): String? = preferences.getString(key, default)

    @JvmStatic
    fun getInt(preferences: SharedPreferences, key: String, default: Int): Int = preferences.getInt(key, default)

    @JvmStatic
    fun getLong(preferences: SharedPreferences, key: String, default: Long): Long = preferences.getLong(key, default)

    @JvmStatic
    fun putString(preferences: SharedPreferences, key: String, value: String?) {
        // A null value removes the key, as Editor.putString does for null.
        preferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putInt(preferences: SharedPreferences, key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun putLong(preferences: SharedPreferences, key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun remove(preferences: SharedPreferences, key: String) {
        preferences.edit().remove(key).apply()
    }
}

/*
 * Mirrors the IAB privacy keys of a SharedPreferences file into a concurrent map. The listener
 * ignores any key outside IabKeys.all; for a listed key, the manager copies its current value, or
 * drops the entry when the key is gone.
 */
package io.bidmachine

import android.content.SharedPreferences

import java.util.concurrent.ConcurrentHashMap

/** The IAB keys the SDK reads from the app's default SharedPreferences. */
object IabKeys {
    @JvmField
    val all = arrayOf(
        "IABConsent_ConsentString",
        "IABConsent_SubjectToGDPR",
        "IABTCF_TCString",
        "IABTCF_gdprApplies",
        "IABUSPrivacy_String",
        "IABGPP_HDR_GppString",
        "IABGPP_GppSID",
    )
}

/** Keeps the current values of the IAB keys; [preferenceListener] follows their changes. */
class CacheManager(val kind: Int) {
    val values = ConcurrentHashMap<String, Any>()

    @JvmField
    val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener = IabKeysListener(this)

    fun updateValue(preferences: SharedPreferences, key: String) {
        // getAll gives the value in its stored type, so a string such as a GPP SID stays a string
        // in the map.
        val value = preferences.all[key]
        // ConcurrentHashMap rejects null values, so an absent key removes the entry instead of
        // storing null.
        if (value == null) values.remove(key) else values[key] = value
    }
}

class IabKeysListener(private val cacheManager: CacheManager) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // A null key matches no listed name, so !! is reached only for a real key.
        if (key in IabKeys.all) cacheManager.updateValue(preferences, key!!)
    }
}

/*
 * Wraps the context's default SharedPreferences behind the Preferences interface. Every put makes
 * its own editor and applies one change, so it is visible to reads at once while the disk write
 * finishes in the background. Single-argument getters fill in zero-like defaults. The instance
 * registers itself with SharedPreferences while its own listener list is non-empty and forwards
 * each change to that list.
 */
package tiny.biscuit.assistant2.model.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

internal class PreferencesImpl(context: Context) : SharedPreferences.OnSharedPreferenceChangeListener, Preferences {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Duplicates are allowed: a listener added twice is notified twice and must be removed twice
     * before the count can reach zero.
     */
    private val listeners = mutableListOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    override fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    override fun remove(key: String) {
        // Separate calls commit separately, so several puts in a row are several applies rather
        // than one batch.
        preferences.edit()
            .remove(key)
            .apply()
    }

    override fun putString(key: String, value: String) {
        preferences.edit()
            .putString(key, value)
            .apply()
    }

    override fun putInt(key: String, value: Int) {
        preferences.edit()
            .putInt(key, value)
            .apply()
    }

    override fun putLong(key: String, value: Long) {
        preferences.edit()
            .putLong(key, value)
            .apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit()
            .putBoolean(key, value)
            .apply()
    }

    override fun putFloat(key: String, value: Float) {
        preferences.edit()
            .putFloat(key, value)
            .apply()
    }

    override fun putStringSet(key: String, value: Set<String>) {
        preferences.edit()
            .putStringSet(key, value)
            .apply()
    }

    /**
     * Returns 0 both for a missing key and for a stored 0; use contains to tell them apart.
     */
    override fun getLong(key: String): Long {
        return preferences.getLong(key, 0)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    override fun getString(key: String): String {
        // The elvis turns a null from the platform getter into the same empty default.
        return preferences.getString(key, "") ?: ""
    }

    override fun getString(key: String, defaultValue: String): String {
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    override fun getStringSet(key: String): Set<String> {
        // toSet returns a Kotlin read-only set distinct from the instance SharedPreferences handed
        // back, and a null result falls back to an empty set.
        return preferences.getStringSet(key, HashSet())?.toSet() ?: HashSet()
    }

    override fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun getFloat(key: String): Float {
        return preferences.getFloat(key, 0.toFloat())
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }

    override fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)

        // Listen to the underlying preferences only while someone is subscribed
        if (listeners.size == 1) {
            preferences.registerOnSharedPreferenceChangeListener(this)
        }
    }

    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Only the first matching entry is removed. After two registrations and one removal, the
        // size is 1 and the underlying registration stays.
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    // Forwards every change to all registered listeners
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        for (listener in listeners) {
            listener.onSharedPreferenceChanged(sharedPreferences, key)
        }
    }
}

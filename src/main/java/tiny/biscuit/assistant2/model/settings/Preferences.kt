/*
 * Defines typed access to key-value settings with change listeners. Each type has a getter that
 * takes an explicit default and one that leaves the default to the implementation. In
 * PreferencesImpl those defaults are 0, "", false or an empty set, so a missing key and a stored
 * zero-like value read the same.
 */
package tiny.biscuit.assistant2.model.settings

import android.content.SharedPreferences

interface Preferences {

    companion object

    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    /**
     * Declared as an operator so callers can write key in prefs.
     */
    operator fun contains(key: String): Boolean

    fun remove(key: String)

    fun putString(key: String, value: String)

    fun putInt(key: String, value: Int)

    fun putLong(key: String, value: Long)

    fun putBoolean(key: String, value: Boolean)

    fun putFloat(key: String, value: Float)

    fun putStringSet(key: String, value: Set<String>)

    fun getString(key: String, defaultValue: String): String

    fun getLong(key: String, defaultValue: Long): Long

    fun getLong(key: String): Long

    fun getString(key: String): String

    fun getStringSet(key: String): Set<String>

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getFloat(key: String, defaultValue: Float): Float

    fun getInt(key: String, defaultValue: Int): Int

    fun getBoolean(key: String): Boolean

    fun getFloat(key: String): Float

    fun getInt(key: String): Int
}

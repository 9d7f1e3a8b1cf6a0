/*
 * Reads and writes typed values in one shared store, so a value put under a key is read back by
 * the getter of the same type. Category mode is the boolean under CATEGORY_MODE and defaults to
 * false.
 */
package com.dictamp.mainmodel.helper

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager
import app.ralteto.R

// The app's settings, in its default SharedPreferences. Without a context, reads give the default
// value and writes do nothing.
object PrefsHelper {
    const val CATEGORY_MODE = "category_mode"

    private fun prefs(context: Context?): SharedPreferences? = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }

    /**
     * Reading a key that was stored with another type throws ClassCastException instead of
     * returning the default.
     */
    fun getInt(context: Context?, key: String, value: Int): Int = prefs(context)?.getInt(key, value) ?: value

    fun putInt(context: Context?, key: String, value: Int) {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // afterwards already sees the value.
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    fun getBoolean(context: Context?, key: String, value: Boolean): Boolean = prefs(context)?.getBoolean(key, value) ?: value

    fun putBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * The accent colour comes from resources, and black is used without a context.
     */
    fun getAccentColor(context: Context?): Int = context?.getColor(R.color.accent) ?: Color.BLACK

    fun isCategoryModeEnabled(context: Context): Boolean = getBoolean(context, CATEGORY_MODE, false)
}

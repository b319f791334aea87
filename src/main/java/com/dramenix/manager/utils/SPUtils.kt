package com.dramenix.manager.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * All values live in one preferences file. A null context falls back to the application.
 */
object SPUtils {
    private const val SP_NAME = "drameNix"

    private fun sp(context: Context?): SharedPreferences {
        return (context ?: Utils.getApp()).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun put(context: Context?, key: String, value: Any) {
        val editor = sp(context).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The result has the default's type, so callers cast it to that type.
     */
    fun get(context: Context?, key: String, default: Any): Any {
        val sp = sp(context)
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString()) ?: default.toString()
        }
    }
}

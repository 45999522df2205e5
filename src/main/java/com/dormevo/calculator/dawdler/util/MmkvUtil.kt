package com.dormevo.calculator.dawdler.util

import android.content.Context
import com.dormevo.calculator.dawdler.app.LRMyApplication

/**
 * Key-value storage of the app. MMKV's native library cannot load on the JVM, so it is backed by
 * SharedPreferences.
 */
object MmkvUtil {
    private val preferences
        get() = LRMyApplication.instance.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun setString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}

/*
 * Both functions use one private preferences file, so any value setInt stores is what getInt later
 * reads under that key.
 */
package com.qualemex.qualemex.coronamap

import android.content.Context

private const val PREFERENCES = "coronamap"

fun Context.setInt(key: String, value: Int) {
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
}

/**
 * -1 when nothing is saved under the key.
 */
fun Context.getInt(key: String): Int = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(key, -1)

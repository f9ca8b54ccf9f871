package com.caldelio.helper.utils

import android.content.Context
import android.content.SharedPreferences
import com.caldelio.Smarthelper.config.SmartHelperApplication
import kotlin.reflect.KProperty

/**
 * Delegates property to a SharedPreference.
 * @param E property type (only Boolean and String values are currently supported).
 * @property name The name of the preference to modify.
 * @property defaultValue The default value of the property.
 */
data class DataSP<E>(
    private val name: String,
    private val defaultValue: E
) {
    /**
     * Lazy, so the application context is first fetched on the first read or write, not when the
     * delegate is built.
     */
    private val dataPref: Lazy<SharedPreferences> = lazy {
        SmartHelperApplication.getAppContext().getSharedPreferences("sp_data_voo", Context.MODE_PRIVATE)
    }

    private fun getPrefs(): SharedPreferences {
        return dataPref.value
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): E {
        // The stored type comes from defaultValue's runtime type: a Boolean default reads a
        // boolean preference, and anything else reads a String. A missing key reads as false or
        // "".
        return if (defaultValue is Boolean) {
            getPrefs().getBoolean(name, false) as E
        } else {
            getPrefs().getString(name, "") as E
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: E) {
        if (defaultValue is Boolean) {
            // A value of the wrong type is written as false or "". apply() writes in the
            // background.
            getPrefs().edit().putBoolean(name, value as? Boolean ?: false).apply()
        } else {
            getPrefs().edit().putString(name, value as? String ?: "").apply()
        }
    }
}

/*
 * Returns an edit block that reads the theme from the edit's own preferences, transforms it and
 * stores it back as JSON text.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K

fun SettingsStore.updateTheme(transform: (Theme) -> Theme): suspend MutablePreferences.() -> Unit = {
    val current = readTheme(this)
    this[K.theme] = transform(current).toJson().toString()
}

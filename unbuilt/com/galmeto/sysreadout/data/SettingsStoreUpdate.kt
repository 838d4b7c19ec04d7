package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K

/** Applies [transform] to the theme inside the caller's edit of the data store. */
fun SettingsStore.update(transform: (Theme) -> Theme): suspend MutablePreferences.() -> Unit = {
    // Reads and writes the preferences this edit receives; a second edit of the same store from
    // inside this one would block.
    this[K.theme] = transform(readTheme(this)).toJson().toString()
}

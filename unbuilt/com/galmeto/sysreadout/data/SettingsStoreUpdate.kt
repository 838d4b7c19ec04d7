package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import com.galmeto.sysreadout.data.SettingsStore.K

/** Applies [transform] in a nested edit of the data store, based on the outer preferences. */
fun SettingsStore.update(transform: (Theme) -> Theme): suspend MutablePreferences.() -> Unit = {
    val preferences = this
    context.dataStore.edit {
        // The theme is read from the outer preferences, not from the ones this inner edit
        // receives.
        it[K.theme] = transform(readTheme(preferences)).toJson().toString()
    }
}

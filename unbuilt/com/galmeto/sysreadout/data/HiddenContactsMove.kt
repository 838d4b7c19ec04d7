package com.galmeto.sysreadout.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Moves the hidden contacts set kept in the settings store into other preferences: [migrate]
 * merges it into the given preferences, and [cleanUp] removes it from the settings store.
 */
class HiddenContactsMove(val context: Context) {
    /** The hidden contacts in the settings store, or null if absent or unreadable. */
    suspend fun old(): Set<String>? = try {
        // Any read failure yields null, so migrate then returns prefs unchanged.
        context.dataStore.data.first()[hiddenContactsKey]
    } catch (_: Throwable) {
        null
    }

    suspend fun shouldMigrate(): Boolean =
        try {
            context.dataStore.data.first().contains(hiddenContactsKey)
        } catch (_: Throwable) {
            // A store that cannot be read reports nothing to migrate.
            false
        }

    suspend fun migrate(prefs: MutablePreferences): Preferences {
        val legacyHiddenContacts = old() ?: return prefs
        val mutable = prefs.toMutablePreferences()
        // A union: entries already in prefs are kept and duplicates collapse.
        val merged = (mutable.asMap()[hiddenContactsKey] as? Set<String>)
            .orEmpty() + legacyHiddenContacts
        mutable[hiddenContactsKey] = merged
        return mutable.toPreferences()
    }

    /**
     * Running this before migrate makes old() return null, so the hidden contacts would not be
     * merged.
     */
    suspend fun cleanUp() {
        context.dataStore.edit { it.remove(hiddenContactsKey) }
    }
}

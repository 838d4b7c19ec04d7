/*
 * Maps each value it receives according to the classId chosen at construction, then emits the
 * result to the wrapped downstream collector. Preference snapshots become presets, usage history
 * or monitor data read from one key each. LauncherPrefs values are reduced to a single flag.
 * DataStore state objects are unwrapped to their data or end in a thrown exception. Each case
 * casts the value to the type it expects, so a classId paired with the wrong value type fails with
 * a ClassCastException.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.MutablePreferences
import androidx.startup.StartupException
import com.galmeto.sysreadout.data.SettingsStore.K
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class SettingsStoreMap2Collector(
    val unsafeFlow: FlowCollector<Any>,
    val classId: Int,
) : FlowCollector<Any> {
    // classId selects which mapping this collector applies before forwarding downstream.
    override suspend fun emit(value: Any) = when (classId) {
            0 -> {
              val prefs = value as MutablePreferences
              unsafeFlow.emit(presetsFromJson(prefs[K.presets]))
            }
            1 -> {
              // Only a Data state sends a value downstream; a ReadException rethrows its stored
              // cause, and every other state ends the collection with an exception.
              val k = value as State<*>
              when {
                k is ReadException -> {
                  throw k.readException
                }
                k is Data<*> -> {
                  unsafeFlow.emit(k.value)
                }
                k is Final || k is UnInitialized -> {
                  throw IllegalStateException("This is a bug in DataStore. Please file a bug at: " + "https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                else -> {
                  throw StartupException()
                }
              }

            }
            2 -> {
              val v = (value as LauncherPrefs).searchContacts
              unsafeFlow.emit(v)
            }
            3 -> {
              val v = (value as LauncherPrefs).appShortcuts
              unsafeFlow.emit(v)
            }
            4 -> {
              val v = (value as LauncherPrefs).oled
              unsafeFlow.emit(v)
            }
            5 -> {
              val prefs = value as MutablePreferences
              val j = prefs[K.history]
              // Malformed history JSON falls back to an empty map; entries that aren't objects are dropped.
              val v = if (j == null) emptyMap() else runCatching {
                // Each key maps to a Usage built from its inner object's "s" field (default 0.0)
                // and "t" field (default 0), so {"a":{"s":2.5}} yields a to Usage(2.5, 0).
                JSONObject(j).let { o ->
                  o.keys().asSequence().mapNotNull { k -> o.optJSONObject(k)?.let { k to Usage(it.optDouble("s", 0.0), it.optLong("t", 0L)) } }.toMap()
                }
              }.getOrDefault(emptyMap())
              unsafeFlow.emit(v)
            }
            else -> {
              val prefs = value as MutablePreferences
              unsafeFlow.emit(fromJson(prefs[K.monitor]))
            }
      }
}

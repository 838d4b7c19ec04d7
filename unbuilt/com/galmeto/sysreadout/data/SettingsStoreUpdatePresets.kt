/*
 * Returns an edit block that reads the stored presets, transforms them and rewrites the whole list
 * as a JSON array.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K
import org.json.JSONArray
import org.json.JSONObject

fun SettingsStore.updatePresets(transform: (List<Preset>) -> List<Preset>): suspend MutablePreferences.() -> Unit = {
    val cur = presetsFromJson(this[K.presets])
    val next = transform(cur)
    this[K.presets] = JSONArray().apply {
        // Each preset is stored as its name plus its theme's JSON; an empty list is kept as "[]"
        // rather than removed.
        next.forEach { p -> put(JSONObject().put("name", p.name).put("theme", p.theme.toJson())) }
    }.toString()
}

package com.galmeto.sysreadout.data

import org.json.JSONArray

/** A theme saved under a name. */
data class Preset(val name: String, val theme: Theme)

object Presets {
    @JvmField
    val default = Preset("phosphor", Theme.DEFAULT)
}

/** The saved presets, as `SettingsStore.updatePresets` writes them; unreadable entries are skipped. */
fun presetsFromJson(raw: String?): List<Preset> {
    val array = raw?.let { runCatching { JSONArray(it) }.getOrNull() } ?: return emptyList()
    return (0 until array.length()).mapNotNull { i ->
        val o = array.optJSONObject(i) ?: return@mapNotNull null
        val name = o.optString("name").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val theme = o.optJSONObject("theme") ?: return@mapNotNull null
        runCatching { Preset(name, Theme.fromJson(theme)) }.getOrNull()
    }
}

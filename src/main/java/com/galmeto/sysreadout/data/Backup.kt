package com.galmeto.sysreadout.data

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * A snapshot of settings and fonts, serialized to JSON for export/import. Settings are kept as a
 * generically-typed map, so each value is written with a tag naming its type.
 */
class Backup(
    val settings: Map<String, Any>,
    val fonts: LinkedHashMap<String, ByteArray>,
    val appVersion: String,
) {
    fun toJson(): String {
        // Sort settings by key so the exported file is stable and diffable across exports.
        val settingsJson = JSONObject()
        for ((key, value) in settings.toSortedMap()) {
            // Values of any other type are skipped with continue, so they are left out of the
            // export.
            val type = when (value) {
                is Boolean -> "bool"
                is Int -> "int"
                is Long -> "long"
                is Float -> "float"
                is String -> "string"
                is Set<*> -> "strings"
                else -> continue
            }
            // The "t" tag keeps Float distinct from the stored double; sets are written as sorted
            // strings so output stays stable.
            val stored = when (value) {
                is Float -> value.toDouble()
                is Set<*> -> JSONArray(value.map { it.toString() }.sorted())
                else -> value
            }
            settingsJson.put(key, JSONObject().put("t", type).put("v", stored))
        }
        val fontsJson = JSONObject()
        for ((key, bytes) in fonts.toSortedMap()) {
            // NO_WRAP keeps each font on one line with no line breaks inside the string.
            fontsJson.put(key, Base64.encodeToString(bytes, Base64.NO_WRAP))
        }
        return JSONObject()
            .put("format", "sysreadout-backup")
            .put("version", 1)
            .put("app", appVersion)
            .put("settings", settingsJson)
            .put("fonts", fontsJson)
            .toString(2)
    }

    // Font bytes are compared by content, not by array identity.
    override fun equals(other: Any?): Boolean =
        other is Backup &&
            settings == other.settings &&
            appVersion == other.appVersion &&
            fonts.keys == other.fonts.keys &&
            fonts.all { (key, bytes) -> other.fonts[key]?.contentEquals(bytes) == true }

    /**
     * Only font keys are hashed, since arrays hash by identity; equal backups share keys, so this
     * stays consistent with equals.
     */
    override fun hashCode(): Int = settings.hashCode() * 31 + fonts.keys.hashCode()

    override fun toString(): String =
        "Backup(settings=$settings, fonts=$fonts, appVersion=$appVersion)"

    class InvalidBackup(message: String) : Exception(message)

}

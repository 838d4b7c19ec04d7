package com.galmeto.sysreadout.data

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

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
            // Values of a type that a backup doesn't hold are skipped, so they are left out of
            // the export.
            val type = typeName(value) ?: continue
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

    companion object {
        /** The type tag a setting's value is written under, or null for a type a backup doesn't hold. */
        @JvmStatic
        fun typeName(value: Any): String? = when (value) {
            is Boolean -> "bool"
            is Int -> "int"
            is Long -> "long"
            is Float -> "float"
            is String -> "string"
            is Set<*> -> "strings"
            else -> null
        }

        // replaces anything but ASCII letters, digits, '.', '_' and '-', then drops leading dots
        private fun String.noSpecialChars() = replace(Regex("[^A-Za-z0-9._-]"), "_").trimStart('.')

        /**
         * Parses a backup file: typed values from `settings`, and base64 fonts from `fonts`,
         * keeping only non-empty .ttf/.otf files of at most 8 MiB under a sanitised name.
         */
        @JvmStatic
        @Throws(InvalidBackup::class)
        fun fromJson(s: String): Backup {
            val j =
                try {
                    JSONObject(s)
                } catch (e: Exception) {
                    // A malformed document gets the same error as a valid JSON document of the
                    // wrong format.
                    throw InvalidBackup("not a sysreadout backup")
                }
            if (j.optString("format") != "sysreadout-backup") {
                throw InvalidBackup("not a sysreadout backup")
            }
            // A missing version reads as 0 and is accepted; only versions above 1 are refused.
            if (j.optInt("version", 0) > 1) {
                throw InvalidBackup("made by a newer sysreadout; update first")
            }
            val prefs = LinkedHashMap<String, Any>()
            val settings = j.optJSONObject("settings") ?: JSONObject()
            for (key in settings.keys()) {
                // Entries that are not objects are ignored rather than failing the whole backup.
                val entry = settings.optJSONObject(key) ?: continue
                val value: Any? =
                    when (entry.optString("t")) {
                        "strings" -> entry.optJSONArray("v")?.let { a -> (0 until a.length()).map { a.optString(it) }.toSet() }
                        "string" -> entry.opt("v") as? String
                        "int" -> (entry.opt("v") as? Number)?.toInt()
                        "bool" -> entry.opt("v") as? Boolean
                        "long" -> (entry.opt("v") as? Number)?.toLong()
                        "float" -> (entry.opt("v") as? Number)?.toFloat()
                        else -> null
                    }
                // An unknown type tag, or a value that does not match its tag, drops just that
                // setting and leaves the rest restored.
                if (value != null) prefs[key] = value
            }
            val fonts = LinkedHashMap<String, ByteArray>()
            val fontsJson = j.optJSONObject("fonts") ?: JSONObject()
            for (key in fontsJson.keys()) {
                // Sanitising strips path separators and leading dots, so "../x.ttf" becomes
                // "_x.ttf". When two keys sanitise to the same name, the later one replaces the
                // earlier one.
                val name =
                    key.noSpecialChars()
                        .takeIf { it.isNotEmpty() && (it.endsWith(".ttf", true) || it.endsWith(".otf", true)) }
                        ?: continue
                // Flag 0 is Base64.DEFAULT. A value that is not a string or not valid base64 skips
                // this font only.
                val bytes = runCatching { Base64.decode(fontsJson.getString(key), 0) }.getOrNull()
                // 8 MiB per font
                if (bytes == null || bytes.isEmpty() || bytes.size > 8388608) continue
                fonts[name] = bytes
            }
            return Backup(prefs, fonts, j.optString("app"))
        }

        /**
         * The settings that may be restored: not in [exemptKeys], of a known preference type,
         * and of the same type as [known] records for the key, if it records one.
         */
        @JvmStatic
        fun restorable(settings: Map<String, Any>, known: HashMap<String, String>, exemptKeys: LinkedHashSet<String>): LinkedHashMap<String, Any> =
            settings
                .mapNotNull { (key, value) ->
                    val type = typeName(value)
                    if (key in exemptKeys || type == null) return@mapNotNull null
                    // A key with no recorded type is accepted with whatever type it has.
                    val recordedType =
                        known[key]
                            ?: type
                    // A stored value of a different type than recorded is left out instead of
                    // overwriting the preference.
                    if (recordedType != type) return@mapNotNull null
                    key to value
                }.toMap(LinkedHashMap())
    }
}

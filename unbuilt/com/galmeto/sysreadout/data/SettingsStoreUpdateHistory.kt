/*
 * Returns an edit block that decodes the stored usage history, applies the caller's transform and
 * writes it back, removing the key when the result is empty.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K
import org.json.JSONObject

fun SettingsStore.updateHistory(transform: (Map<String, Usage>) -> Map<String, Usage>): suspend MutablePreferences.() -> Unit = {
    val raw = this[K.history]
    val cur: Map<String, Usage> = if (raw != null) runCatching {
        val o = JSONObject(raw)
        // Entries whose value is not a JSON object are skipped, and a missing "s" or "t" becomes
        // 0; text that fails to parse yields an empty map.
        o.keys().asSequence().mapNotNull { k -> o.optJSONObject(k)?.let { k to Usage(it.optDouble("s", 0.0), it.optLong("t", 0L)) } }.toMap()
    }.getOrDefault(emptyMap()) else emptyMap()
    val next = transform(cur)
    if (next.isEmpty()) remove(K.history) else this[K.history] = JSONObject().also { obj ->
        next.forEach { (k, e) -> obj.put(k, JSONObject().put("s", e.score).put("t", e.last)) }
    }.toString()
}

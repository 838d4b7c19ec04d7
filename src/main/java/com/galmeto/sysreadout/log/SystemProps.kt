package com.galmeto.sysreadout.log

import android.os.SystemClock

/**
 * Reads `getprop` once and caches the result for a minute.
 */
object SystemProps {

    private var props: Map<String, String> = emptyMap()
    private var readAt = 0L

    fun get(key: String): String? = synchronized(this) {
        // Rereads when nothing is cached or the cache is over 60,000 ms old. While the map stays
        // empty, every call runs getprop again.
        if (props.isEmpty() || SystemClock.elapsedRealtime() - readAt > 60_000) {
            runCatching {
                Runtime.getRuntime().exec(arrayOf("getprop")).inputStream.bufferedReader().useLines { lines ->
                    lines.mapNotNull { LINE.matchEntire(it) }
                        .map { it.groupValues[1] to it.groupValues[2] }
                        .toMap()
                }
            }.onSuccess { props = it }
             .onFailure { /* keep whatever we already have */ }
            // Stamped even after a failure, so the old values are served for another minute.
            readAt = SystemClock.elapsedRealtime()
        }
        // Blank values come back as null, the same as missing keys.
        props[key]?.takeIf { it.isNotBlank() }
    }

    // Each property comes out as one line of the form `[name]: [value]`.
    private val LINE = Regex("""^\[(.+?)]: \[(.*)]$""")
}

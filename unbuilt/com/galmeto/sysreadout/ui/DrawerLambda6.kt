/*
 * Bundles many one-argument transforms behind a single (Any?) -> Any? type, with the branch fixed
 * by classId at construction. The branches cover small preference mappers, number formatters for
 * readouts, and line parsers that turn tool output into Proc, Drain, CoreTicks, WakeLock, LogLine
 * and pair values. Each branch casts input to the type it expects, so handing an id the wrong type
 * throws ClassCastException. Most parsers answer null instead of throwing when a line does not
 * match.
 */
package com.galmeto.sysreadout.ui

import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.emptyPreferences
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.log.SystemProps
import com.galmeto.sysreadout.monitor.CoreTicks
import com.galmeto.sysreadout.monitor.Drain
import com.galmeto.sysreadout.monitor.LogLine
import com.galmeto.sysreadout.monitor.Parsers
import com.galmeto.sysreadout.monitor.Proc
import com.galmeto.sysreadout.monitor.Sock
import com.galmeto.sysreadout.monitor.WakeLock
import java.util.Locale

class DrawerLambda6(
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? =
        when (classId) {
            0 -> {
                val it = input as String
                // Yields the first character as a string, or an empty string when the input is
                // empty.
                it.take(1)
            }

            1 -> {
                val prefs = input as LauncherPrefs
                prefs.copy(onboarded = true)
            }

            2 -> {
                val prefs = input as MonitorPrefs
                prefs.copy(enabled = true)
            }

            3 -> {
                val it = input as Int
                // Integer division truncates toward zero, so 17 gives 2 and 7 gives 0.
                it / 8
            }

            4 -> {
                val it = input as Int
                it / 8
            }

            5 -> {
                val it = input as AppKey
                it.encode()
            }

            6 -> {
                val it = input as CorruptionException
                Log.w("SettingsStore", "settings file was corrupt; starting from defaults", it)
                // The logged warning keeps the exception, and empty preferences are returned so
                // the reader of this result sees defaults.
                emptyPreferences()
            }

            7 -> {
                // A fraction becomes a two-wide percent capped at 99: 0.456 gives "45", 0.05 gives
                // " 5", 1.0 gives "99", and null gives "--".
                val t = input as Double?
                t?.let { "%2d".format((it * 100).toInt().coerceAtMost(99)) } ?: "--"
            }

            8 -> {
                val it = input as Map.Entry<String, Number>
                // The entry value is read as a millisecond timestamp, so this is true once it is
                // more than 60,000 ms old.
                System.currentTimeMillis() - it.value.toLong() > 60L * 1000
            }

            9 -> {
                val it = input as Map.Entry<String, Number>
                // Same test with a ten-minute window of 600,000 ms.
                System.currentTimeMillis() - it.value.toLong() > 10L * 60L * 1000
            }

            10 -> {
                val it = input as Map.Entry<String, Number>
                // Locale.US keeps the decimal point a dot, so key "cpu" with 41.26 gives "cpu
                // 41.3°".
                String.format(Locale.US, "%s %.1f\u00B0", it.key, it.value.toFloat())
            }

            11 -> {
                val it = input as Pair<String, String>
                // Locale.ROOT keeps the lowercasing free of locale-specific rules such as the
                // Turkish dotless i.
                it.second.lowercase(Locale.ROOT)
            }

            12 -> {
                val it = input as Pair<Sock, *>
                it.first.remote
            }

            13 -> {
                val it = input as String
                it
            }

            14 -> {
                // Nulls and values below 100,000 µs show "--"; 2,340,000 becomes "2.3" seconds.
                val micro = input as Long?
                (if (micro != null && micro >= 100_000) micro else null)?.let {
                    String.format(Locale.US, "%.1f", it / 1_000_000.0)
                } ?: "--"
            }

            15 -> {
                // Integer division drops the remainder, so 1999 gives "1".
                val it = input as Int
                (it / 1000).toString()
            }

            16 -> {
                val line = input as String
                // Answers the first two capture groups as a pair, or null when the line does not
                // match.
                SystemProps.LINE.find(line)?.let { it.groupValues[1] to it.groupValues[2] }
            }

            17 -> {
                val line = input as String
                // The limit of 5 keeps the last field whole, so a name containing spaces is not
                // cut apart.
                val f = line.trim().split(Regex("\\s+"), limit = 5)
                if (f.size < 5) {
                    null
                } else {
                    // If the first, second or third field fails to parse, the whole line yields
                    // null.
                    f[0].toIntOrNull()?.let { pid ->
                        f[1].toIntOrNull()?.let { state ->
                            f[2].toFloatOrNull()?.let { cpu ->
                                // VSize carries a K/M/G suffix (e.g. "809K"); a plain number is in KiB.
                                f[3].let {
                                    // Traced: "809K" is 828,416 bytes, "1.5M" is 1,572,864, and a
                                    // plain "300" is 307,200. An unparsable number counts as 0,
                                    // and the plain branch truncates before scaling, so "300.7"
                                    // gives 307,200 too.
                                    when (it.lastOrNull()?.uppercaseChar()) {
                                        'K' -> (it.dropLast(1).toDoubleOrNull() ?: 0.0) * 1_024
                                        'M' -> (it.dropLast(1).toDoubleOrNull() ?: 0.0) * 1_048_576
                                        'G' -> (it.dropLast(1).toDoubleOrNull() ?: 0.0) * 1_073_741_824
                                        else -> (it.toDoubleOrNull() ?: 0.0).toLong() * 1_024
                                    }.toLong()
                                }.let { vsize ->
                                    Proc(
                                        pid,
                                        state,
                                        cpu,
                                        vsize,
                                        f[4].trim(),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            18 -> {
                val it = input as String
                // Group 1 holds the uid, group 2 the draw and group 3 the text holding the parts.
                // For example "u10a123" becomes 10 × 100,000 + 10,000 + 123 = 1,010,123.
                Parsers.DRAIN_LINE.find(it)?.let { m ->
                    // The uid is either numeric or in the "u<user>a<app>" form.
                    val code =
                        m.groupValues[1].toIntOrNull() ?: Regex("""^u(\d+)a(\d+)$""").find(m.groupValues[1])
                            ?.let { u -> u.groupValues[1].toInt() * 100_000 + 10_000 + u.groupValues[2].toInt() }
                    // A uid that fits neither form, or a draw that is not a number, yields null.
                    code?.let { code ->
                        m.groupValues[2].toDoubleOrNull()?.let { draw ->
                            // The part with the largest value names the domain.
                            val domain =
                                Parsers.DRAIN_PART
                                    .findAll(m.groupValues[3])
                                    .mapNotNull { p -> p.groupValues[2].toDoubleOrNull()?.let { p.groupValues[1] to it } }
                                    .maxByOrNull { it.second }
                                    ?.first
                            // The domain is null when no part carries a numeric value, and on a
                            // tie maxByOrNull keeps the first part seen.
                            Drain(
                                code = code,
                                sink = draw,
                                domain = domain,
                            )
                        }
                    }
                }
            }

            19 -> {
                val line = input as String
                // Only per-core lines such as "cpu3" pass, while the aggregate "cpu " line and
                // other lines give null.
                if (!line.startsWith("cpu") || line.startsWith("cpu ")) {
                    null
                } else {
                    val f = line.trim().split(Regex("\\s+"))
                    // A suffix after "cpu" that is not a number yields null.
                    f[0].removePrefix("cpu").toIntOrNull()?.let { core ->
                        f.drop(1).mapNotNull { it.toLongOrNull() }.let { t ->
                            if (t.size < 4) {
                                // Non-numeric fields are dropped first, so at least four numbers
                                // must remain.
                                null
                            } else {
                                // For "cpu0 10 2 5 80 3" the sum is 100, and subtracting the
                                // fourth and fifth columns (80 + 3) gives 17 as the first value.
                                core to
                                    CoreTicks(
                                        t.sum() - (t[3] + (t.getOrNull(4) ?: 0L)),
                                        t.sum(),
                                    )
                            }
                        }
                    }
                }
            }

            20 -> {
                val it = input as String
                // True for strings containing any character other than whitespace.
                it.isNotBlank()
            }

            21 -> {
                // Traced: "PARTIAL_WAKE_LOCK 'sync' (uid=10050 ws=WorkSource{10123})" gives
                // WakeLock(10123, "partial", "sync"). An empty kind or an empty quoted tag yields
                // null.
                val line = input as String
                // Kind before the first space, tag in single quotes; needs "(uid=", the WorkSource uid wins.
                line
                    .trim()
                    .substringBefore(' ')
                    .removeSuffix("_WAKE_LOCK")
                    .takeIf { it.isNotEmpty() }
                    ?.let { kind ->
                        line
                            .substringAfter('\'', "")
                            .substringBefore('\'')
                            .takeIf { it.isNotEmpty() }
                            ?.let { tag ->
                                val workSourceUid =
                                    Regex("""ws=WorkSource\{(\d+)""").find(line)?.groupValues?.get(1)?.toIntOrNull()
                                // Without a WorkSource number the "(uid=" value is used as is.
                                Regex("""\(uid=(\d+)""").find(line)?.groupValues?.get(1)?.toIntOrNull()
                                    ?.let { uid ->
                                        WakeLock(
                                            workSourceUid ?: uid,
                                            kind.lowercase(Locale.ROOT),
                                            tag,
                                        )
                                    }
                            }
                    }
            }

            22 -> {
                val line = input as String
                // Leading whitespace is ignored, so indented lines still match.
                line.trim().startsWith("Temperature{")
            }

            23 -> {
                val it = input as String
                Parsers.LOG_LINE.find(it)?.let { m ->
                    LogLine(
                        seconds = m.groupValues[1].toDouble(),
                        level = m.groupValues[2][0],
                        domain = m.groupValues[3],
                        message = m.groupValues[4],
                    )
                }
            }

            24 -> {
                val it = input as String
                // Reads hex and writes decimal, so "1a" gives "26"; text that is not hex throws
                // NumberFormatException.
                it.toInt(16).toString()
            }

            25 -> {
                val g = input as MatchResult
                // Pairs the name group with its numeric value, or null when the value is not a
                // number.
                g.groupValues[2].toDoubleOrNull()?.let { g.groupValues[1] to it }
            }

            26 -> {
                val it = input as Map.Entry<String, String>
                // This tab-joined form is what the next branch reads back.
                it.key + "\t" + it.value
            }

            27 -> {
                val line = input as String
                // Lines that do not split into exactly two pieces give null, so a key or value
                // holding a tab does not read back.
                line.split('\t').takeIf { it.size == 2 }?.let { Pair(it[0], it[1]) }
            }

            28 -> {
                val it = input as AppEntry
                // Ids 28 and above all answer the encoded key of the entry.
                it.key.encode()
            }

            else -> {
                val it = input as AppEntry
                it.key.encode()
            }
        }
}

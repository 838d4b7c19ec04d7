package com.galmeto.sysreadout.log

import java.util.Locale

class ProbeReader {
    companion object {
        fun bytes(b: Long): String {
            // Negative input clamps to 0; units are powers of 1024 and K has no decimals, e.g.
            // 1_572_864 -> "1.5M", 2_048 -> "2K".
            val v = b.coerceAtLeast(0).toDouble()
            return when {
                v >= 1_073_741_824 -> "%.1fG".format(Locale.US, v / 1_073_741_824)
                v >= 1_048_576 -> "%.1fM".format(Locale.US, v / 1_048_576)
                v >= 1_024 -> "%.0fK".format(Locale.US, v / 1_024)
                else -> "${v.toLong()}B"
            }
        }

        private fun onOff(on: Boolean): String = if (on) "on" else "off"

        /** Milliseconds as "XhYm" once an hour is reached, otherwise "Ym". */
        private fun shortDuration(ms: Long): String {
            // Partial minutes are dropped and negatives clamp to zero, e.g. 3_720_000 ms ->
            // "1h2m", 59_999 -> "0m".
            var minutes = (ms / 60_000).coerceAtLeast(0L)
            val builder = StringBuilder()
            if (minutes >= 60) {
                val hours = minutes / 60
                minutes %= 60
                builder.append(hours).append("h")
            }
            return builder.append(minutes).append("m").toString()
        }

        private fun strength(level: Int): String = when {
            level >= 4 -> "very strong"
            level == 3 -> "strong"
            level == 2 -> "medium"
            level == 1 -> "weak"
            else -> "very weak"
        }

        /** Int.MAX_VALUE marks an unavailable value. */
        private fun v(value: Int): String = if (value == Int.MAX_VALUE) "?" else value.toString()
    }
}

package com.galmeto.sysreadout.monitor

import java.util.Locale

/** Readers of the allow-listed commands' output and of the /proc files; a line they can't read is skipped. */
object Parsers {
    /** `UID u0a123: 12.3 ( cpu=5.1 wifi=2.0 )` in `dumpsys batterystats --usage`. */
    val DRAIN_LINE = Regex("""^\s*UID (\S+): ([\d.]+)(?: \((.*)\))?""")
    val DRAIN_PART = Regex("""(\w+)=([\d.]+)""")

    /** `1700000000.123  1234  1250 E Tag     : message` of `logcat -v epoch`. */
    val LOG_LINE = Regex("""^\s*(\d+\.\d+)\s+\d+\s+\d+\s+([VDIWEF])\s+(.*?)\s*: (.*)$""")

    private val SPACES = Regex("\\s+")

    /** Rows of `top -b -n 1 -q -o PID,UID,%CPU,RES,NAME`; RES carries a K/M/G suffix or is in KiB. */
    fun procs(text: String): List<Proc> = text.lines().mapNotNull { line ->
        // the name may hold spaces, so it takes the rest of the line
        val f = line.trim().split(SPACES, limit = 5)
        if (f.size < 5) return@mapNotNull null
        val pid = f[0].toIntOrNull() ?: return@mapNotNull null
        val uid = f[1].toIntOrNull() ?: return@mapNotNull null
        val cpu = f[2].toDoubleOrNull() ?: return@mapNotNull null
        val res = when (f[3].lastOrNull()?.uppercaseChar()) {
            'K' -> (f[3].dropLast(1).toDoubleOrNull() ?: 0.0) * 1_024
            'M' -> (f[3].dropLast(1).toDoubleOrNull() ?: 0.0) * 1_048_576
            'G' -> (f[3].dropLast(1).toDoubleOrNull() ?: 0.0) * 1_073_741_824
            else -> (f[3].toDoubleOrNull() ?: 0.0) * 1_024
        }.toLong()
        Proc(pid, uid, cpu, res, f[4].trim())
    }

    /** Sockets with a remote end in /proc/net/[proto]; listening and unconnected ones are left out. */
    fun socks(proto: String, text: String): List<Sock> = text.lines().drop(1).mapNotNull { line ->
        val f = line.trim().split(SPACES)
        if (f.size < 8) return@mapNotNull null
        val remote = f[2].split(':')
        if (remote.size != 2) return@mapNotNull null
        val ip = address(remote[0]) ?: return@mapNotNull null
        val port = remote[1].toIntOrNull(16) ?: return@mapNotNull null
        if (port == 0 || ip == "0.0.0.0" || ip == "::") return@mapNotNull null
        Sock(proto, ip, port, f[3].toIntOrNull(16) ?: return@mapNotNull null, f[7].toIntOrNull() ?: return@mapNotNull null)
    }

    // The kernel prints each 32-bit word of the address in host (little-endian) order.
    private fun address(hex: String): String? {
        if (hex.length != 8 && hex.length != 32) return null
        val bytes = hex.chunked(8).flatMap { word -> word.chunked(2).reversed() }.map { it.toIntOrNull(16) ?: return null }
        if (bytes.size == 4) return bytes.joinToString(".")
        // an IPv4 address carried in IPv6 (::ffff:a.b.c.d) shows as IPv4
        if (bytes.take(10).all { it == 0 } && bytes[10] == 0xff && bytes[11] == 0xff) return bytes.drop(12).joinToString(".")
        if (bytes.all { it == 0 }) return "::"
        return java.net.InetAddress.getByAddress(bytes.map { it.toByte() }.toByteArray()).hostAddress
    }

    /** Busy and total ticks per core from /proc/stat; busy leaves out idle and iowait. */
    fun cores(text: String): Map<Int, CoreTicks> = text.lines().mapNotNull { line ->
        if (!line.startsWith("cpu") || line.startsWith("cpu ")) return@mapNotNull null
        val f = line.trim().split(SPACES)
        val core = f[0].removePrefix("cpu").toIntOrNull() ?: return@mapNotNull null
        val t = f.drop(1).mapNotNull { it.toLongOrNull() }
        if (t.size < 4) return@mapNotNull null
        core to CoreTicks(t.sum() - (t[3] + (t.getOrNull(4) ?: 0L)), t.sum())
    }.toMap()

    /** The held wake locks of `dumpsys power`; a WorkSource uid names the app that asked for it. */
    fun wakeLocks(text: String): List<WakeLock> =
        text.substringAfter("Wake Locks: size=", "").lines().drop(1).takeWhile { it.isNotBlank() }.mapNotNull { line ->
            val kind = line.trim().substringBefore(' ').removeSuffix("_WAKE_LOCK").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val tag = line.substringAfter('\'', "").substringBefore('\'').takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val uid = Regex("""\(uid=(\d+)""").find(line)?.groupValues?.get(1)?.toIntOrNull() ?: return@mapNotNull null
            val workSource = Regex("""ws=WorkSource\{(\d+)""").find(line)?.groupValues?.get(1)?.toIntOrNull()
            WakeLock(workSource ?: uid, kind.lowercase(Locale.ROOT), tag)
        }

    /** Drain per uid from `dumpsys batterystats --usage`, with the part that used the most. */
    fun drain(text: String): List<Drain> = text.lines().mapNotNull { line ->
        val m = DRAIN_LINE.find(line) ?: return@mapNotNull null
        // "u0a123" is user 0, app 123: uid 10123
        val uid = m.groupValues[1].toIntOrNull() ?: Regex("""^u(\d+)a(\d+)$""").find(m.groupValues[1])
            ?.let { it.groupValues[1].toInt() * 100_000 + 10_000 + it.groupValues[2].toInt() } ?: return@mapNotNull null
        val mah = m.groupValues[2].toDoubleOrNull() ?: return@mapNotNull null
        val mostly = DRAIN_PART.findAll(m.groupValues[3])
            .mapNotNull { p -> p.groupValues[2].toDoubleOrNull()?.let { p.groupValues[1] to it } }
            .maxByOrNull { it.second }?.first
        Drain(uid, mah, mostly)
    }

    fun logLines(text: String): List<LogLine> = text.lines().mapNotNull { line ->
        val m = LOG_LINE.find(line) ?: return@mapNotNull null
        LogLine(m.groupValues[1].toDouble(), m.groupValues[2][0], m.groupValues[3], m.groupValues[4])
    }

    /** Current temperatures of `dumpsys thermalservice` by sensor name; a later listing of a name wins. */
    fun temperatures(text: String): Map<String, Float> = text.lines()
        .filter { it.trim().startsWith("Temperature{") }
        .mapNotNull { line ->
            val value = Regex("""mValue=([-\d.]+)""").find(line)?.groupValues?.get(1)?.toFloatOrNull() ?: return@mapNotNull null
            val name = Regex("""mName=([^,}]+)""").find(line)?.groupValues?.get(1)?.trim() ?: return@mapNotNull null
            name to value
        }.toMap()
}

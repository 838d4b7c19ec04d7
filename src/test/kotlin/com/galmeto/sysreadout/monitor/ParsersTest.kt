/*
 * Checks that Parsers turns raw text from top, the /proc/net socket tables, /proc/stat, dumpsys
 * power, batterystats and thermal output, and logcat into typed records. Each test feeds a literal
 * sample and compares the whole result list or map, so the order of the records and any dropped
 * rows are checked too. Rows that don't fit a form, such as "not a row", a listener or a
 * non-numeric amount, are expected to be skipped without failing the call.
 */
package com.galmeto.sysreadout.monitor

import org.junit.Assert.assertEquals
import org.junit.Test

class ParsersTest {
    @Test fun readsProcessesAndSockets() {
        // Sizes are in binary units: "200M" is 200 × 1024 × 1024 = 209,715,200, "809K" is 809 ×
        // 1024 = 828,416, and a bare "100" is read as KiB, giving 102,400. The name is everything
        // after the fourth field, so "kworker/u8:2 events" keeps its space.
        val top = "  812 10123 12.5 200M com.example.app\n  9 0 0.0 809K kworker/u8:2 events\nnot a row\n 77 1000 1.0 100 system_server"
        assertEquals(
            listOf(
                Proc(812, 10123, 12.5, 209_715_200, "com.example.app"),
                Proc(9, 0, 0.0, 828_416, "kworker/u8:2 events"),
                Proc(77, 1000, 1.0, 102_400, "system_server"),
            ),
            Parsers.procs(top),
        )
        val tcp6 = """
            |  sl  local_address                         remote_address                        st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode
            |   0: 00000000000000000000000000000000:0035 00000000000000000000000000000000:0000 0A 00000000:00000000 00:00000000 00000000     0        0 1
            |   1: 0000000000000000FFFF00000100007F:A1B2 0000000000000000FFFF00000100007F:01BB 01 00000000:00000000 00:00000000 00000000 10123        0 2
            |   2: 00000000000000000000000001000000:A1B3 B80D0120000000000000000001000000:0050 01 00000000:00000000 00:00000000 00000000  1000        0 3
            """.trimMargin()
        // the listener is left out; a mapped IPv4 address reads as IPv4, and each word is little-endian
        assertEquals(
            listOf(Sock("tcp", "127.0.0.1", 443, 1, 10123), Sock("tcp", "2001:db8:0:0:0:0:0:1", 80, 1, 1000)),
            Parsers.socks("tcp", tcp6),
        )
    }

    @Test fun readsTheDumpsysAndLogcatForms() {
        // The aggregate "cpu" and the "intr" lines are ignored. For cpu0, 15 = 10+0+5 and 100 is
        // the sum of all seven counters. The four-counter cpu1 line gives 3+5+0 = 8 and a total of
        // 10.
        assertEquals(
            mapOf(0 to CoreTicks(15, 100), 1 to CoreTicks(8, 10)),
            Parsers.cores("cpu  1 2 3 4 5\ncpu0 10 0 5 80 5 0 0\ncpu1 3 5 0 2\nintr 5"),
        )
        // Only the "Wake Locks" section counts, so 'late' under Suspend Blockers is dropped. A
        // WorkSource uid (10123) is used in place of the holder's uid 1000, and the type loses its
        // _WAKE_LOCK suffix and is lower-cased.
        val power = "Wake Locks: size=2\n  PARTIAL_WAKE_LOCK 'job' ACQ=-1s (uid=1000 pid=9 ws=WorkSource{10123})\n" +
            "  SCREEN_BRIGHT_WAKE_LOCK 'win' (uid=10050 pid=3)\n\nSuspend Blockers: size=1\n  PARTIAL_WAKE_LOCK 'late' (uid=1)"
        assertEquals(listOf(WakeLock(10123, "partial", "job"), WakeLock(10050, "screen_bright", "win")), Parsers.wakeLocks(power))
        // "u0a123" maps to 10123. The largest part, wifi=7.0 over cpu=5.1, is named. A row with no
        // breakdown gives null, and the row whose amount is "x" is dropped.
        val stats = "Estimated power use (mAh):\n    UID u0a123: 12.3 ( cpu=5.1 wifi=7.0 )\n    UID 1000: 4.0\n    UID u10a5: x ( cpu=1 )"
        assertEquals(listOf(Drain(10123, 12.3, "wifi"), Drain(1000, 4.0, null)), Parsers.drain(stats))
        // The "beginning of main" banner is skipped. The message keeps its own colon, because only
        // the separator after the tag splits the line.
        assertEquals(
            listOf(LogLine(1700000000.123, 'E', "Tag", "it broke: badly")),
            Parsers.logLines("--------- beginning of main\n1700000000.123  1234  1250 E Tag     : it broke: badly"),
        )
        // Only readings under "Current temperatures from HAL" are kept, so the cached CPU 40.0
        // gives way to 41.25. Each reading is keyed by its mName.
        val thermal = "Cached temperatures:\n\tTemperature{mValue=40.0, mType=0, mName=CPU, mStatus=0}\n" +
            "Current temperatures from HAL:\n\tTemperature{mValue=41.25, mType=0, mName=CPU, mStatus=0}\n\tTemperature{mValue=30.5, mType=2, mName=battery, mStatus=0}"
        assertEquals(mapOf("CPU" to 41.25f, "battery" to 30.5f), Parsers.temperatures(thermal))
    }
}

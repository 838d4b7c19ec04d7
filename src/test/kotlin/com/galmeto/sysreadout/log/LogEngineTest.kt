/*
 * Runs LogEngine against a SettingsStore on a DataStore file private to the test, and polls the
 * frame the engine publishes while draining the main looper. Settings written before start() are
 * the ones the engine starts with, and one test also changes switches while it runs. Cancelling
 * the scope after each test stops the engine and the DataStore together, and the Shizuku binder is
 * reset because it survives between tests. The last three tests call the sun-time, banner and
 * fresh-frame helpers directly.
 */
package com.galmeto.sysreadout.log

import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.SettingsStore
import com.galmeto.sysreadout.monitor.DnsLog
import com.galmeto.sysreadout.monitor.NotifListener
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rikka.shizuku.Shizuku
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import com.galmeto.sysreadout.monitor.ShizukuState
import com.galmeto.sysreadout.stubs.ShizukuServerStandIn

@RunWith(RobolectricTestRunner::class)
class LogEngineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The Default dispatcher keeps the engine's loops off the main thread, which the tests drive
     * by hand.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val store = SettingsStore(PreferenceDataStoreFactory.create(scope = scope) { File(app.filesDir, "engine.preferences_pb") })
    private val engine = LogEngine(app, store, scope)

    @After fun stop() {
        // Shizuku's client keeps the server's binder in static fields, which outlive the test.
        Shizuku.onBinderReceived(null, app.packageName)
        scope.cancel()
    }

    /**
     * run() keeps going until the scope is cancelled in stop().
     */
    private fun start() = scope.launch { engine.run() }

    /** Waits (running the main looper) until [test] holds for the published frame. */
    private fun waitFor(what: String, test: (LogFrame) -> Boolean): LogFrame {
        // Robolectric's clock stands still unless moved, so the deadline is the wall clock's
        val end = System.currentTimeMillis() + 30_000
        while (System.nanoTime() > 0) {
            // Each turn drains the main looper and reads the current frame, returning it on a
            // match. Past 30 wall-clock seconds it fails with the frame's text, and otherwise it
            // sleeps 50 ms.
            shadowOf(Looper.getMainLooper()).idle()
            val frame = engine.frame.value
            if (test(frame)) return frame
            if (System.currentTimeMillis() > end) throw AssertionError("no $what in $frame")
            Thread.sleep(50)
        }
        error("unreachable")
    }

    private fun LogFrame.feedTexts() = feed.map { it.text }

    /**
     * The first start shows the up line, a status line and the Shizuku tip once. A second engine
     * on the same store must not repeat the tip.
     */
    @Test fun startsUpWithStatusAndTheTipOnce() {
        start()
        val frame = waitFor("tip") { f -> f.feedTexts().any { "wakelocks and more" in it } }
        val stream = frame.stream.map { it.text }
        assertTrue(stream[0], stream[0].endsWith("sysreadout up"))
        // Either state of usage access is accepted, while shizuku and dns must both read off.
        assertTrue(stream[1], Regex("log +shizuku off · usage access o(n|ff) · dns off").matches(stream[1]))
        assertTrue(stream[2].startsWith("tip"))
        // the flag is written after the tip is shown
        val saved = System.currentTimeMillis() + 8_000
        // Polls up to eight seconds for the stored flag.
        while (!runBlocking { store.monitorFlow.first() }.shizukuTip && System.currentTimeMillis() < saved) Thread.sleep(20)
        assertTrue(runBlocking { store.monitorFlow.first() }.shizukuTip)
        // a second engine on the same settings does not show the tip again
        val again = LogEngine(app, store, scope)
        scope.launch { again.run() }
        val end = System.currentTimeMillis() + 8_000
        // Waits for two stream lines, then 300 ms more, so a tip would have had time to appear.
        while (again.frame.value.stream.size < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        Thread.sleep(300)
        assertFalse(again.frame.value.stream.any { it.text.startsWith("tip") })
    }

    @Test fun pinnedRowsFollowTheSavedOrderAtTheInterval() {
        runBlocking {
            // "nonsense" is an unknown row id, and the banner is switched off so that it stays
            // empty.
            store.update { it.copy(logRows = listOf("uptime", "memory", "nonsense", "battery"), logIntervalSec = 1, showBanner = false) }
            store.updateMonitor { it.copy(shizuku = true) }
        }
        start()
        // Four rows means shizuku plus the three known ids, with nothing for the unknown one.
        val first = waitFor("rows") { it.pinned.size == 4 }
        // Shizuku is switched on but not there, so its row comes first; the unknown id shows nothing
        assertEquals(listOf("shizuku", "uptime", "memory", "battery"), first.pinned.map { it.substringBefore(' ') })
        // Runs of spaces are collapsed, so column padding does not affect the comparison.
        assertEquals("shizuku not installed", first.pinned[0].replace(Regex(" +"), " "))
        assertTrue(first.banner.isEmpty())
        // SystemClock.sleep moves Robolectric's clock forward 60 seconds without waiting, so the
        // uptime row must change on the next sample.
        SystemClock.sleep(60_000) // the next sample shows the minute that passed
        val next = waitFor("a new sample") { it.pinned.getOrNull(1) != first.pinned[1] }
        assertEquals(first.pinned.size, next.pinned.size)
    }

    @Test fun shellLoopShowsThisMachinesConnectionsThroughShizuku() {
        // The tip counts as seen, connections are on, host names are not resolved so the remote
        // stays an IP, and sampling runs every second.
        runBlocking { store.updateMonitor { it.copy(shizuku = true, shizukuTip = true, conns = true, resolveHosts = false, intervalSec = 1) } }
        // Hands the Shizuku client a binder that reports permission granted, which lets the engine
        // reach READY and run its shell loop.
        Shizuku.onBinderReceived(ShizukuServerStandIn(granted = true).asBinder(), app.packageName)
        // A loopback server on a free port, plus the client socket below, gives one established
        // TCP connection to find.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Socket(server.inetAddress, server.localPort).use {
                start()
                // The port is followed by a space, so a longer port number that starts with the
                // same digits cannot match.
                val frame = waitFor("connections") { f -> f.tables.any { t -> t.rows.any { ":${server.localPort} " in it } } }
                val table = frame.tables.single { it.title == "connections" }
                assertEquals("proto remote app · state", table.header)
                // The row starts with the protocol and the remote address and ends with the state
                // "est".
                assertTrue(table.rows.toString(), table.rows.any { it.startsWith("tcp 127.0.0.1:${server.localPort} ") && it.endsWith("· est") })
            }
        }
        assertEquals(ShizukuState.READY, engine.shizuku.state.value)
        assertEquals(null, runBlocking { engine.shizuku.exec("cat /etc/passwd", 1_000) })
    }

    @Test fun eventsReachTheFeedOnlyWhenSwitchedOn() {
        runBlocking {
            store.update { it.copy(logIntervalSec = 1) }
            // A fresh MonitorPrefs turns on notification and screen events, turns off DNS events
            // and marks the tip as seen.
            store.updateMonitor { MonitorPrefs(shizukuTip = true, evNotif = true, evScreen = true, evDns = false) }
        }
        // Allowing the usage-stats app op lets the screen event be read from UsageStatsManager.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        start()
        waitFor("start") { it.stream.size >= 2 }
        // The listener is created as a service, and its callbacks are called directly below.
        val listener = Robolectric.setupService(NotifListener::class.java)
        // The loops report what happens after they start, which may be a moment after the header:
        // these events are dated past that moment.
        val now = System.currentTimeMillis() + 2_500
        listener.onNotificationPosted(posted("org.chat", "new message", now + 5, ongoing = false))
        // An ongoing notification, which must stay out of the feed.
        listener.onNotificationPosted(posted("org.music", "playing", now + 6, ongoing = true))
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent("android", now + 10, UsageEvents.Event.SCREEN_NON_INTERACTIVE)
        // A lookup made while DNS events are off, which must stay out of the feed.
        DnsLog.add(DnsLog.Lookup(now + 20, Process.myUid(), "example.org", listOf("93.184.215.14")))
        val frame = waitFor("events") { f -> f.feedTexts().any { it.startsWith("notif") } && f.feedTexts().any { it.startsWith("screen") } }
        assertTrue(frame.feedTexts().any { it.startsWith("notif") && it.endsWith("org.chat") })
        assertTrue(frame.feedTexts().any { it.startsWith("screen") && it.endsWith("off") })
        // the ongoing notification and, with its switch off, the lookup stay out
        Thread.sleep(1_500)
        assertFalse(engine.frame.value.feedTexts().any { "org.music" in it || "example.org" in it })

        // Flips both switches while running, and the 300 ms pause gives the engine time to see the
        // change.
        runBlocking { store.updateMonitor { it.copy(evDns = true, evNotif = false) } }
        Thread.sleep(300)
        val later = System.currentTimeMillis()
        DnsLog.add(DnsLog.Lookup(later, Process.myUid(), "example.net", listOf("10.0.0.1")))
        listener.onNotificationPosted(posted("org.mail", "hi", later, ongoing = false))
        // The DNS line shows the host, an arrow and the answered address.
        waitFor("dns event") { f -> f.feedTexts().any { it.startsWith("dns") && "example.net → 10.0.0.1" in it } }
        Thread.sleep(1_500)
        assertFalse(engine.frame.value.feedTexts().any { "org.mail" in it })
    }

    /**
     * Builds a notification through the deprecated constructor, with pkg as both package names.
     * time serves as the id, cut to Int, and as the post time.
     */
    private fun posted(pkg: String, title: String, time: Long, ongoing: Boolean): StatusBarNotification {
        val n = Notification.Builder(app, "c").setContentTitle(title).setOngoing(ongoing).build()
        @Suppress("DEPRECATION")
        return StatusBarNotification(pkg, pkg, time.toInt(), null, 10_123, 0, 0, n, Process.myUserHandle(), time)
    }

    @Test fun sunTimesAreThatDaysRiseAndSet() {
        // Lisbon on 2026-12-17: about 07:48 and 17:16 UTC
        val day = Sun.times(LocalDate.of(2026, 12, 17), 38.72, -9.14) as Sun.Day.Normal
        val midnight = LocalDate.of(2026, 12, 17).atStartOfDay(java.time.ZoneOffset.UTC).toInstant()
        // Minutes after UTC midnight must be within five of the expected time.
        assertEquals(7 * 60 + 48.0, java.time.Duration.between(midnight, day.rise).toMinutes().toDouble(), 5.0)
        assertEquals(17 * 60 + 16.0, java.time.Duration.between(midnight, day.set).toMinutes().toDouble(), 5.0)
    }

    @Test fun bannerFillsItsVariablesAndKeepsUnknownOnes() {
        // The template's \n separators make three lines.
        val lines = BannerText.render(app, "{maker} {model} on {android}/{api}\n- {device} {date} {year} -\n{nope} {battery}")
        assertEquals(3, lines.size)
        assertFalse(lines.joinToString().contains("{maker}"))
        assertTrue(lines[0].endsWith(" on ${android.os.Build.VERSION.RELEASE}/${android.os.Build.VERSION.SDK_INT}"))
        assertEquals("- ${android.os.Build.MODEL} ${LocalDate.now()} ${LocalDate.now().year} -", lines[1])
        // The unknown {nope} is kept literally, while {battery} is filled in.
        assertTrue(lines[2], lines[2].startsWith("{nope} "))
    }

    @Test fun freshFrameReturnsWhatItComputed() = runBlocking {
        store.update { it.copy(banner = "hello {year}", logRows = listOf("storage")) }
        // Waits until the engine has read the settings just written, so freshFrame sees the new
        // banner and row.
        engine.awaitSettings()
        val frame = engine.freshFrame()
        assertEquals(listOf("hello ${LocalDate.now().year}"), frame.banner)
        assertEquals(listOf("storage"), frame.pinned.map { it.substringBefore(' ') })
        // freshFrame also publishes what it computed as the engine's current frame.
        assertEquals(frame, engine.frame.value)
    }
}

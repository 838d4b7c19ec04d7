/*
 * Builds the home-screen readout as a LogFrame from several long-running loops, each of which
 * writes its results into shared fields and then calls publish to copy them into a new frame.
 * Settings come in through awaitSettings into the prefs and monitor flows, and each loop reads the
 * monitor flow's value at the start of a round, so a change shows on the next pass. Tables are
 * kept in volatile fields, and computed row values go into external. Events pass through emit into
 * a bounded stream and feed guarded by one lock. App labels and reverse-DNS names are cached so
 * repeated rounds do not ask again.
 */
package com.galmeto.sysreadout.log

import android.content.Context
import android.content.pm.LauncherApps
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.util.Log
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.ProcSort
import com.galmeto.sysreadout.data.SettingsStore
import com.galmeto.sysreadout.monitor.CoreTicks
import com.galmeto.sysreadout.monitor.DnsLog
import com.galmeto.sysreadout.monitor.NotifLog
import com.galmeto.sysreadout.monitor.Parsers
import com.galmeto.sysreadout.monitor.Proc
import com.galmeto.sysreadout.monitor.ShizukuBridge
import com.galmeto.sysreadout.monitor.ShizukuState
import com.galmeto.sysreadout.monitor.Sock
import com.galmeto.sysreadout.monitor.UsageEvent
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Produces the readout behind the home screen as a [LogFrame]: the banner, the pinned rows, the
 * tables that Shizuku, usage access and the notification listener make possible, and the stream
 * and feed of events. [run] drives it; the settings come from [store] and are followed live.
 */
class LogEngine(context: Context, private val store: SettingsStore, private val scope: CoroutineScope) {
    /**
     * The application context keeps a long-lived engine from holding on to an activity, even when
     * it was built from one.
     */
    val context: Context = context.applicationContext
    /**
     * Both flows hold defaults until awaitSettings puts the stored values in place.
     */
    internal val prefs = MutableStateFlow(LauncherPrefs())
    internal val monitor = MutableStateFlow(MonitorPrefs())

    val shizuku = ShizukuBridge(this.context, scope)
    val usage = UsageWatch(this.context)

    /** Row values computed outside the reader (cpu by the shell loop, screen time by the usage loop), by row id. */
    @JvmField
    val external = ConcurrentHashMap<String, String>()
    /**
     * The reader is given placeholder, so a row computed elsewhere shows its external value or a
     * hint about missing access.
     */
    val reader = ProbeReader(this.context, ::placeholder)

    /**
     * All five lists stay empty until the first publish.
     */
    internal val _frame = MutableStateFlow(LogFrame(emptyList(), emptyList(), emptyList(), emptyList(), emptyList()))
    val frame: StateFlow<LogFrame> = _frame

    /**
     * Both lists are volatile because they are assigned as whole lists on one thread and read in
     * publish on another.
     */
    @Volatile internal var banner: List<Line> = emptyList()
    @Volatile internal var pinned: List<Line> = emptyList()
    internal var started = false

    /**
     * The lock guards stream, feed and seq together, so a line gets the same number in both lists
     * and publish copies them in step.
     */
    private val lock = Any()
    private val stream = ArrayDeque<StreamLine>()
    private val feed = ArrayDeque<FeedLine>()
    private var seq = 0L

    // PTR answers by address, and app labels by package
    internal val ptr = Collections.synchronizedMap(LogEnginePtrMap(256, 0.75f, true, 0))
    private val labels = Collections.synchronizedMap(LogEnginePtrMap(256, 0.75f, true, 1))
    /**
     * An address in either set is skipped by readSocks' lookup filter, so it is not queued again
     * while a lookup is pending or after one has failed.
     */
    internal val unresolvable: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val resolving: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile internal var lastSocks: List<Sock> = emptyList()

    /**
     * Each table is null while its source is off or unavailable, and publish drops the null ones.
     */
    @Volatile internal var connTable: LogTable? = null
    @Volatile private var procTable: LogTable? = null
    @Volatile private var wakeTable: LogTable? = null
    @Volatile private var batteryTable: LogTable? = null
    @Volatile private var screenTable: LogTable? = null
    @Volatile private var trafficTable: LogTable? = null
    @Volatile private var notifTable: LogTable? = null

    /**
     * This guard makes repeated awaitSettings calls start only one set of collectors.
     */
    private var following: Job? = null

    /** Takes the stored settings, then follows their changes for as long as [scope] lives. */
    internal suspend fun awaitSettings() {
        // Reading once with first() lets the caller go on with the stored values already in place.
        prefs.value = store.launcherPrefs.first()
        monitor.value = store.monitorFlow.first()
        shizuku.enabled = monitor.value.shizuku
        if (following == null) {
            // The collectors run in scope rather than here, so awaitSettings returns. collect only
            // ends when its flow completes, so the launcher settings get a child coroutine of
            // their own. Only monitor changes republish, since they decide which tables are shown.
            following = scope.launch(taskExceptionHandler()) {
                launch { store.launcherPrefs.collect { prefs.value = it } }
                store.monitorFlow.collect {
                    monitor.value = it
                    shizuku.enabled = it.shizuku
                    publish()
                }
            }
        }
    }

    /** Asks Shizuku where it stands and fills the first frame, so the status line is right. */
    internal suspend fun startupProbe() = coroutineScope {
        LogEngineRunBlock(this@LogEngine)(this)
        // The result is the frame freshFrame produced.
        freshFrame()
    }

    /** The banner and rows computed now, published, as a frame (for the lock-screen snapshot). */
    suspend fun freshFrame(): LogFrame = coroutineScope { LogEngineFreshFrame(this@LogEngine)(this) }

    /** Records the tip as shown, so it appears once per install. */
    internal suspend fun onShizukuTip() = store.updateMonitor { it.copy(shizukuTip = true) }

    /** Adds an event to the stream and the feed; [text] may come from other apps, so it is cleaned. */
    fun emit(tag: String, text: String) {
        // The time is taken before the lock, so waiting for the lock does not shift it.
        val now = System.currentTimeMillis()
        synchronized(lock) {
            // The tag is padded to six columns and the text is capped at 200 characters, so "sys"
            // plus its text becomes "sys    " followed by the text.
            val line = "${tag.padEnd(6)} ${SafeText.line(text, 200)}"
            // seq is raised inside the lock, so every line has a unique, increasing number shared
            // by its stream and feed copies.
            seq++
            stream.addLast(StreamLine(now, line, seq))
            // The stream keeps its newest 200 lines at the end, and the feed keeps its newest 500
            // at the front.
            while (stream.size > STREAM_LINES) stream.removeFirst()
            feed.addFirst(FeedLine(now, line, seq))
            while (feed.size > FEED_LINES) feed.removeLast()
        }
        // Kotlin's synchronized is reentrant, and publish takes the same lock again to copy both
        // lists.
        publish()
    }

    /** Publishes the current state; the stream is oldest first, the feed newest first. */
    fun publish() {
        // Reading the settings once means every table choice comes from the same snapshot.
        val m = monitor.value
        // Tables always appear in this fixed order, and any whose setting is off or whose value is
        // null is left out.
        val tables = listOfNotNull(
            procTable.takeIf { m.procs },
            connTable.takeIf { m.conns },
            wakeTable.takeIf { m.wakelocks },
            batteryTable.takeIf { m.battery },
            screenTable.takeIf { m.screenTime },
            trafficTable.takeIf { m.traffic },
            notifTable.takeIf { m.notifTable },
        )
        // The copies are made under the lock so no emit can change either deque midway, and toList
        // keeps the frame from sharing the deques.
        synchronized(lock) { _frame.value = LogFrame(banner, pinned, tables, stream.toList(), feed.toList()) }
    }

    /** A line about Shizuku while it is switched on but not yet of use. */
    internal fun shizukuRow(): String? {
        val state = shizuku.state.value
        // The row is shown only while the setting is on and the state is anything other than
        // READY.
        if (!monitor.value.shizuku || state == ShizukuState.READY) return null
        return ProbeReader.row("shizuku", state.label)
    }

    // What a row computed elsewhere shows: its value once known, else what stands in its way.
    private fun placeholder(id: String): String? {
        // A computed value always takes precedence over an access message.
        external[id]?.let { return it }
        // An unknown id, or a row that needs no access, yields null.
        return when (ProbeCatalog.byId[id]?.needs) {
            Access.USAGE -> if (usage.hasAccess()) "…" else "needs usage access"
            Access.NOTIFICATIONS -> if (NotifLog.connected) null else "needs notification access"
            Access.SHIZUKU -> if (shizuku.service == null || shizuku.state.value != ShizukuState.READY) null else "…"
            else -> null
        }
    }

    internal fun loopFailed(tag: String, e: Throwable) {
        // The stack trace goes to the system log, while the event shows only the exception's class
        // name.
        Log.w("LogEngine", "$tag loop failed", e)
        emit("log", "$tag loop failed: ${e.javaClass.simpleName}")
    }

    internal suspend fun runRows() = coroutineScope { RowsTask(this@LogEngine).run(this) }
    internal suspend fun runShizuku(scope: CoroutineScope) = ShizukuTask(this).run(scope)
    internal suspend fun runNotifications() = coroutineScope { NotificationsTask(this@LogEngine).run(this) }
    internal suspend fun runUsage() = coroutineScope { UsageTask(this@LogEngine).run(this) }
    internal suspend fun runDns() = coroutineScope { DnsTask(this@LogEngine).run(this) }

    /**
     * The interval is never shorter than one second, so a stored 0 gives 1000 ms.
     */
    private fun interval() = prefs.value.logIntervalSec.coerceAtLeast(1) * 1000L

    /** The banner and pinned rows at the log interval, and changes of the system state as events. */
    internal suspend fun pinnedLoop() {
        // last is null on the first pass, so that reading is only a baseline and emits no changes.
        var last: SysState? = null
        while (true) {
            freshFrame()
            val now = reader.sysState()
            val before = last
            // Each field is compared with the previous reading. If the network and thermal state
            // both changed, one event joins them, as in "net … · thermal …".
            if (before != null && monitor.value.evSystem) {
                val changes = listOfNotNull(
                    "net ${now.net}".takeIf { now.net != before.net },
                    "power ${now.power} at ${now.level}%".takeIf { now.power != before.power },
                    "thermal ${now.thermal}".takeIf { now.thermal != before.thermal },
                    (if (now.lowMemory) "memory low" else "memory ok").takeIf { now.lowMemory != before.lowMemory },
                )
                if (changes.isNotEmpty()) emit("sys", changes.joinToString(" · "))
            }
            last = now
            delay(interval())
        }
    }

    /** The tables and events that need Shizuku, every [MonitorPrefs.intervalSec]. */
    internal suspend fun shellLoop(scope: CoroutineScope) {
        // These values carry over between rounds: core ticks for CPU deltas, processes for start
        // and stop diffs, whether a socket baseline exists, and the newest logcat timestamp.
        var cores: Map<Int, CoreTicks> = emptyMap()
        var procs: Map<Int, Proc>? = null
        var socksSeen = false
        var logcatAfter: Double? = null
        while (true) {
            val m = monitor.value
            // A FAILING state still tries the reads. An exec that returns null clears the wakelock
            // and battery tables for that round.
            if (m.shizuku && shizuku.state.value.let { it == ShizukuState.READY || it == ShizukuState.FAILING }) {
                // Processes are read when either the table or the process events are wanted.
                if (m.procs || m.evProcs) procs = readProcs(m, procs)
                if (m.conns || m.evConns) {
                    readSocks(m, scope, socksSeen)
                    // This is set only after the first reading, so that reading is treated as a
                    // baseline, not as news.
                    socksSeen = true
                }
                cores = readCpu(cores)
                readThermal()
                wakeTable = if (m.wakelocks) shizuku.exec("dumpsys power", SHELL_TIMEOUT_MS)?.let { text ->
                    val locks = Parsers.wakeLocks(text)
                    // Only wakeRows rows are shown, while the second list holds every tag and app
                    // pair.
                    LogTable("wakelocks", "kind     tag · app", locks.take(m.wakeRows).map { "${it.level.padEnd(8)} ${clean(it.tag)} · ${uidLabel(it.uid)}" },
                        locks.map { it.tag to uidLabel(it.uid) })
                } else null
                batteryTable = if (m.battery) shizuku.exec("dumpsys batterystats --usage", SHELL_TIMEOUT_MS)?.let { text ->
                    val drain = Parsers.drain(text).sortedByDescending { it.mah }
                    LogTable("battery drain", "   mah app (mostly)", drain.take(m.batteryRows).map {
                        "%6.1f %s".format(Locale.US, it.mah, uidLabel(it.uid)) + (it.mostly?.let { part -> " ($part)" } ?: "")
                    }, drain.map { uidLabel(it.uid) to "%.1f".format(Locale.US, it.mah) })
                } else null
                // Turning logcat events off clears the timestamp, so turning them on again starts
                // with the last dozen lines.
                logcatAfter = if (m.evLogcat) readLogcat(m, logcatAfter) else null
            } else {
                // Without Shizuku its tables and rows go, and everything starts over when it is back.
                procTable = null; connTable = null; wakeTable = null; batteryTable = null
                external.remove("cpu"); external.remove("thermal")
                cores = emptyMap(); procs = null; socksSeen = false; logcatAfter = null
            }
            publish()
            // The wait uses the monitor interval from this round's snapshot, with a floor of one
            // second.
            delay(m.intervalSec.coerceAtLeast(1) * 1000L)
        }
    }

    private suspend fun readProcs(m: MonitorPrefs, before: Map<Int, Proc>?): Map<Int, Proc>? {
        // If the command fails, the previous map is returned and procTable keeps its last value,
        // so no start or stop events come from a failed read.
        val text = shizuku.exec("top -b -n 1 -q -o PID,UID,%CPU,RES,NAME", SHELL_TIMEOUT_MS) ?: return before
        val all = Parsers.procs(text)
        // Diffs are taken only against an earlier reading, so the first reading emits nothing.
        if (before != null && m.evProcs) {
            val now = all.associateBy { it.pid }
            // a burst (a reboot of a service stack) is cut short rather than flooding the feed
            (now.keys - before.keys).take(EVENTS_PER_ROUND).forEach { emit("proc", "+ ${now.getValue(it).name}") }
            (before.keys - now.keys).take(EVENTS_PER_ROUND).forEach { emit("proc", "- ${before.getValue(it).name}") }
        }
        // appsOnly keeps only uids at or above Process.FIRST_APPLICATION_UID.
        val shown = all.filter { !m.appsOnly || it.uid >= Process.FIRST_APPLICATION_UID }
        val order = when (m.procSort) {
            // CPU order puts the highest CPU first and passes that comparator through
            // thenByResidentMemory. MEMORY puts the largest resident size first.
            ProcSort.CPU -> thenByResidentMemory(compareByDescending { it.cpu })
            ProcSort.MEMORY -> compareByDescending<Proc> { it.resBytes }
        }
        procTable = LogTable(
            "processes", "  pid  cpu%    res name",
            shown.sortedWith(order).take(m.procRows).map {
                "%5d %5.1f %6s %s".format(Locale.US, it.pid, it.cpu, ProbeReader.bytes(it.resBytes), clean(it.name))
            },
            shown.map { it.name to "%.1f".format(Locale.US, it.cpu) },
        )
        // All processes are returned, not only the shown ones, so switching appsOnly does not make
        // hidden processes look newly started.
        return all.associateBy { it.pid }
    }

    private suspend fun readSocks(m: MonitorPrefs, scope: CoroutineScope, seen: Boolean) {
        // The "6" is dropped so IPv6 sockets show as tcp or udp. An unreadable file adds nothing,
        // and distinct removes repeated sockets.
        val socks = listOf("tcp", "tcp6", "udp", "udp6").flatMap { file ->
            shizuku.readFile("/proc/net/$file")?.let { Parsers.socks(file.removeSuffix("6"), it) }.orEmpty()
        }.distinct()
        val before = lastSocks.toSet()
        // the first reading is the state of things, not news
        val fresh = if (seen && m.evConns) socks.filter { it !in before } else emptyList()
        lastSocks = socks
        // An address is queued only if it has no cached PTR name, no name from DnsLog, has not
        // failed before and is not already being looked up.
        val unknown = if (m.resolveHosts) {
            socks.map { it.remoteIp }.distinct().filter { ip ->
                ip !in ptr && DnsLog.host(ip) == null && ip !in unresolvable && ip !in resolving
            }
        } else emptyList()
        // When every name is already known, the new connections are logged at once.
        if (unknown.isEmpty()) {
            fresh.take(EVENTS_PER_ROUND).forEach { emit("conn", connLine(it)) }
            connTable = connTable(socks, m)
        } else {
            // names take a while: the new connections are logged once they are known
            resolving.addAll(unknown)
            connTable = connTable(socks, m)
            scope.launch(taskExceptionHandler()) { resolveNames(unknown, fresh.take(EVENTS_PER_ROUND)) }
        }
    }

    /** The connections table: one row per socket with its host, app and state. */
    internal fun connTable(socks: List<Sock>, m: MonitorPrefs): LogTable? {
        // Sockets are still read for events while the table is off, and this returns null in that
        // case.
        if (!m.conns) return null
        // Sorting by uid and then by remote keeps each app's sockets together in a steady order.
        val sorted = socks.sortedWith(compareBy({ it.uid }, { it.remote }))
        return LogTable(
            "connections", "proto remote app · state",
            sorted.take(m.connRows).map { "${connLine(it)} · ${TCP_STATES[it.state] ?: it.state.toString()}" },
            sorted.map { host(it.remoteIp) to uidLabel(it.uid) },
        )
    }

    // Names and tags come from other apps, so each is cleaned before it joins a row; the rows keep
    // their columns.
    private fun clean(s: String) = SafeText.line(s, 60)

    /**
     * This produces lines such as "tcp name:443 app".
     */
    internal fun connLine(sock: Sock): String = "${sock.proto} ${host(sock.remoteIp)}:${sock.remotePort} ${uidLabel(sock.uid)}"

    /**
     * With resolveHosts off, the raw address is shown. Otherwise the cached PTR name is tried
     * first, then DnsLog, then the raw address, with IPv6 wrapped in brackets so the port's colon
     * stays distinct.
     */
    private fun host(ip: String): String =
        if (!monitor.value.resolveHosts) ip else (ptr[ip] ?: DnsLog.host(ip))?.let { clean(it) } ?: if (':' in ip) "[$ip]" else ip

    private suspend fun readCpu(before: Map<Int, CoreTicks>): Map<Int, CoreTicks> {
        // A failed read keeps the old ticks, so the next share spans the longer gap.
        val now = shizuku.readFile("/proc/stat")?.let { Parsers.cores(it) } ?: return before
        // Only the first three fields of loadavg are kept.
        val load = shizuku.readFile("/proc/loadavg")?.trim()?.split(' ')?.take(3)?.joinToString(" ")
        // The first reading only stores ticks, because a share needs two readings.
        if (before.isNotEmpty()) {
            // the share of each core's ticks since the last reading that were busy; "--" for a core
            // that went offline or did not tick
            val shares = now.keys.sorted().joinToString(" ") { core ->
                val a = before[core]
                val b = now.getValue(core)
                // Busy ticks going from 300 to 360 while total ticks go from 1000 to 1200 gives
                // 60/200 = 0.3, shown as "30".
                val share = if (a == null || b.total <= a.total) null else (b.busy - a.busy).toDouble() / (b.total - a.total)
                // Coercing to 0–99 keeps every core at two columns, so 100% shows as "99".
                share?.let { "%2d".format((it * 100).toInt().coerceIn(0, 99)) } ?: "--"
            }
            // This gives a value such as "30  5 -- · load 1.20 0.90 0.80".
            external["cpu"] = shares + (load?.let { " · load $it" } ?: "")
        }
        return now
    }

    private suspend fun readThermal() {
        // A failed command or a dump with no temperatures removes the row value rather than
        // leaving a stale one.
        val temps = shizuku.exec("dumpsys thermalservice", SHELL_TIMEOUT_MS)?.let { Parsers.temperatures(it) }.orEmpty()
        if (temps.isEmpty()) external.remove("thermal")
        else external["thermal"] = reader.thermal() + " · " +
            temps.entries.joinToString(" ") { "%s %.1f°".format(Locale.US, it.key.lowercase(Locale.ROOT), it.value) }
    }

    // The first read takes the last dozen lines; later ones what came after the newest seen.
    private suspend fun readLogcat(m: MonitorPrefs, after: Double?): Double? {
        // Only lines at these levels become events, and the warnings setting adds W.
        val levels = if (m.logcatWarnings) "WEF" else "EF"
        // A later read asks for lines from just after the newest time seen, so that line is not
        // fetched again, and tail caps the output at 60 lines.
        val command = if (after == null) "logcat -d -v epoch -t 12 '*:${if (m.logcatWarnings) 'W' else 'E'}'"
        else "logcat -d -v epoch -T ${"%.3f".format(Locale.US, after + 0.001)} '*:W' | tail -n 60"
        val lines = shizuku.exec(command, SHELL_TIMEOUT_MS)?.let { Parsers.logLines(it) } ?: return after
        // The time check also drops lines whose timestamp equals the bound.
        val fresh = lines.filter { (after == null || it.time > after) && it.level in levels }
        // Only the newest 20 fresh lines are emitted.
        fresh.takeLast(EVENTS_PER_ROUND).forEach { emit("logcat", "${it.level} ${it.tag}: ${it.message}") }
        // Keeping the previous bound, or using the current time in epoch seconds, means an empty
        // first read does not fall back to "-t 12" on the next round.
        return lines.maxOfOrNull { it.time } ?: after ?: System.currentTimeMillis() / 1000.0
    }

    /** Posted notifications as events, and today's counts per app as a table. */
    internal suspend fun notifLoop() {
        // Starting at the current time means notifications posted before the loop began are not
        // reported.
        var seen = System.currentTimeMillis()
        while (true) {
            val m = monitor.value
            // The events and today's counts are copied together while holding NotifLog's monitor.
            val (fresh, today) = synchronized(NotifLog) { NotifLog.events.filter { it.time > seen } to NotifLog.today.toMap() }
            // The bound moves to the newest copied time, so each event is emitted once.
            fresh.maxOfOrNull { it.time }?.let { seen = it }
            if (m.evNotif) fresh.forEach { emit("notif", pkgLabel(it.pkg) + if (m.notifTitles && it.title != null) ": ${it.title}" else "") }
            // The table needs both its setting and a connected listener.
            notifTable = if (m.notifTable && NotifLog.connected) {
                val counts = today.entries.sortedByDescending { it.value }
                LogTable("notifications today", "count app", counts.take(m.notifRows).map { "%5d %s".format(it.value, pkgLabel(it.key)) },
                    counts.map { pkgLabel(it.key) to it.value.toString() })
            } else null
            publish()
            delay(interval())
        }
    }

    /** App, service and screen events from usage stats, screen time and traffic per app today. */
    internal suspend fun usageLoop() {
        // Only usage events from this point on are reported.
        var from = System.currentTimeMillis()
        while (true) {
            val m = monitor.value
            if (usage.hasAccess()) {
                val now = System.currentTimeMillis()
                // FOREGROUND and the service kinds have their own tags, and every other kind is
                // named through SCREEN_EVENTS.
                for (e in usage.events(from, now)) when (e.kind) {
                    UsageEvent.Kind.FOREGROUND -> if (m.evApps) emit("app", pkgLabel(e.pkg))
                    UsageEvent.Kind.SERVICE_START -> if (m.evServices) emit("svc", "+ ${pkgLabel(e.pkg)}")
                    UsageEvent.Kind.SERVICE_STOP -> if (m.evServices) emit("svc", "- ${pkgLabel(e.pkg)}")
                    else -> if (m.evScreen) emit("screen", SCREEN_EVENTS.getValue(e.kind))
                }
                // The next round asks only for events after this one.
                from = now
                // Local midnight makes "today" follow the device's time zone.
                val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                val screen = usage.screenTime(midnight, now)
                // The screen row shows the total across all apps.
                external["screen"] = ProbeReader.shortDuration(screen.sumOf { it.second })
                screenTable = if (m.screenTime) LogTable("screen time today", "  time app",
                    screen.take(m.screenRows).map { "%6s %s".format(ProbeReader.shortDuration(it.second), pkgLabel(it.first)) },
                    screen.map { pkgLabel(it.first) to ProbeReader.shortDuration(it.second) }) else null
                trafficTable = if (m.traffic) usage.traffic(midnight, now).let { traffic ->
                    LogTable("traffic today", "  data app", traffic.take(m.trafficRows).map { "%6s %s".format(ProbeReader.bytes(it.second), uidLabel(it.first)) },
                        traffic.map { uidLabel(it.first) to ProbeReader.bytes(it.second) })
                } else null
            } else {
                external.remove("screen"); screenTable = null; trafficTable = null
                // Resetting the start means events from a period without access are not replayed
                // once access returns.
                from = System.currentTimeMillis()
            }
            publish()
            delay(interval())
        }
    }

    /** The DNS monitor's lookups as events. */
    internal suspend fun dnsLoop() {
        var seen = System.currentTimeMillis()
        while (true) {
            val fresh = DnsLog.after(seen)
            // The time of the last entry becomes the new bound, so a lookup is not reported twice.
            fresh.lastOrNull()?.let { seen = it.time }
            if (monitor.value.evDns) fresh.takeLast(EVENTS_PER_ROUND).forEach {
                emit("dns", "${uidLabel(it.uid)} ${it.name}" + if (it.addresses.isEmpty()) " ✗" else " → ${it.addresses.first()}")
            }
            delay(interval())
        }
    }

    /** Installs, updates and removals, as they happen. */
    internal suspend fun watchPackages() {
        // Without LauncherApps, no package events are watched.
        val apps = context.getSystemService(LauncherApps::class.java) ?: return
        // callbackFlow turns the callbacks into a flow. trySend is used because the callbacks
        // cannot suspend, and awaitClose unregisters the callback once collection is cancelled.
        callbackFlow {
            val callback = object : LauncherApps.Callback() {
                override fun onPackageAdded(packageName: String, user: UserHandle) { trySend("installed ${pkgLabel(packageName)}") }
                // Removed packages are named by package only, since a removed app's label can no
                // longer be looked up.
                override fun onPackageRemoved(packageName: String, user: UserHandle) { trySend("removed $packageName") }
                override fun onPackageChanged(packageName: String, user: UserHandle) { trySend("updated ${pkgLabel(packageName)}") }
                // These overrides are empty because availability changes are not reported.
                override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {}
                override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {}
            }
            apps.registerCallback(callback, Handler(Looper.getMainLooper()))
            awaitClose { apps.unregisterCallback(callback) }
        }.collect { if (monitor.value.evApps) emit("pkg", it) }
    }

    /** The app's label, or the package name when it has none (or is gone). */
    internal fun pkgLabel(pkg: String): String = labels[pkg] ?: runCatching {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    }.map { clean(it) }.getOrDefault(pkg).also { labels[pkg] = it }

    /**
     * Well-known uids get fixed names. Any other uid takes the label of its first package, or "uid
     * N" when it has no package.
     */
    private fun uidLabel(uid: Int): String = when (uid) {
        0 -> "root"
        Process.SYSTEM_UID -> "system"
        Process.SHELL_UID -> "shell"
        else -> context.packageManager.getPackagesForUid(uid)?.firstOrNull()?.let { pkgLabel(it) } ?: "uid $uid"
    }

    private companion object {
        /**
         * These set the stream and feed sizes, the events cap per round and the shell timeout.
         */
        const val STREAM_LINES = 200
        const val FEED_LINES = 500
        const val EVENTS_PER_ROUND = 20
        const val SHELL_TIMEOUT_MS = 5_000L
        val TCP_STATES = mapOf(1 to "est", 2 to "syn", 3 to "syn", 4 to "fin", 5 to "fin", 6 to "wait", 7 to "close",
            8 to "close", 9 to "ack", 10 to "listen", 11 to "closing")
        val SCREEN_EVENTS = mapOf(UsageEvent.Kind.SCREEN_ON to "on", UsageEvent.Kind.SCREEN_OFF to "off",
            UsageEvent.Kind.UNLOCKED to "unlocked", UsageEvent.Kind.LOCKED to "locked")
    }
}

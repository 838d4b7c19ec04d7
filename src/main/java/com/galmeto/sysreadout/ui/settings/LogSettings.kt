/*
 * Builds the log settings page out of the shared row widgets. LogPage collects the launcher prefs
 * and the monitor prefs as state and passes them to the pinned-row, banner, monitor and
 * lock-screen sections. Those sections hold no copy of a setting: each change goes back through
 * the view model (update, updateMonitor, toggleRow or updateLockSnapshot), and the rows show
 * whatever the flows emit next. Some switches take a system round trip first, such as a runtime
 * permission request, VPN consent or a document picker, and the setting is written only when the
 * answer comes back. The exceptions to flow-driven state are the banner draft and the row waiting
 * on a permission answer.
 */
package com.galmeto.sysreadout.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.LockMode
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.ProcSort
import com.galmeto.sysreadout.log.Access
import com.galmeto.sysreadout.log.BannerText
import com.galmeto.sysreadout.log.ProbeCatalog
import com.galmeto.sysreadout.log.ProbeGroup
import com.galmeto.sysreadout.monitor.DnsLog
import com.galmeto.sysreadout.monitor.DnsVpnService
import com.galmeto.sysreadout.monitor.NotifLog
import com.galmeto.sysreadout.system.SystemActions
import com.galmeto.sysreadout.ui.Type
import com.galmeto.sysreadout.update
import com.galmeto.sysreadout.updateLockSnapshot
import com.galmeto.sysreadout.updateMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Bounds of the steppers: seconds between rounds, rows of a table.
private const val MAX_SECONDS = 60
private const val MAX_ROWS = 30

@Composable
internal fun LogPage(vm: LauncherViewModel, open: (Page) -> Unit) {
    // collectAsState() with no initial value works only on a StateFlow, so the page starts from
    // the current prefs and not from a placeholder.
    val prefs by vm.prefs.collectAsState()
    // The flow is remembered, so each recomposition collects the same instance; a default
    // MonitorPrefs() is shown until its first emission.
    val monitor by remember { vm.store.monitorFlow }.collectAsState(MonitorPrefs())

    Toggle("show log", prefs.showLog) { v -> vm.update { it.copy(showLog = v) } }
    Cycle("layout", prefs.logLayout, LogLayout.entries) { v -> vm.update { it.copy(logLayout = v) } }
    // The options are just true and false with their own labels, so a tap flips the value; a tap
    // while it reads "top" writes false.
    Cycle("newest at", prefs.feedNewestAtTop, listOf(true, false), { if (it) "top" else "bottom" }) { v -> vm.update { it.copy(feedNewestAtTop = v) } }
    Toggle("stream", prefs.showStream) { v -> vm.update { it.copy(showStream = v) } }
    Toggle("stream timestamps", prefs.streamTimestamps) { v -> vm.update { it.copy(streamTimestamps = v) } }
    val seconds = prefs.logIntervalSec
    // Both steps start from the value read in this composition and clamp to 1..MAX_SECONDS: at 1s
    // a minus writes 1 again, and at 60s a plus writes 60.
    Stepper("interval", "${seconds}s", { vm.update { it.copy(logIntervalSec = (seconds - 1).coerceAtLeast(1)) } }, { vm.update { it.copy(logIntervalSec = (seconds + 1).coerceAtMost(MAX_SECONDS)) } })
    PinnedRows(vm, prefs, monitor, open)
    BannerSection(vm, prefs)
    MonitorSection(vm, monitor)
    LockScreenSection(vm, prefs)
}

@Composable
private fun PinnedRows(vm: LauncherViewModel, prefs: LauncherPrefs, monitor: MonitorPrefs, open: (Page) -> Unit) {
    val context = LocalContext.current
    // The row waiting for the permission answer; saved, since the system's dialog may outlive the activity.
    var asking by rememberSaveable { mutableStateOf<String?>(null) }
    // answers maps each requested permission to whether it was granted. Except for the sun row,
    // the handler checks runtimeGranted again and does not read answers.
    val ask = rememberLauncherForActivityResult(RequestMultiplePermissions()) { answers ->
        val id = asking ?: return@rememberLauncherForActivityResult
        // Cleared before acting, so a stray second result finds null and returns at the line
        // above.
        asking = null
        // The sun row works from a coarse fix too, so any granted permission will do for it.
        if (ProbeCatalog.byId[id]?.needs?.runtimeGranted(context) == true || id == "sun" && answers.values.any { it }) vm.toggleRow(id)
        else Toast.makeText(context, "without the permission that row can't show anything", Toast.LENGTH_SHORT).show()
    }
    Section("pinned rows")
    for (group in ProbeGroup.entries) {
        Note(group.label)
        // The rows are grouped by ProbeGroup in the catalog's order, and a switch reads on while
        // its id is in prefs.logRows; the new value is passed as on.
        for (info in ProbeCatalog.all.filter { it.group == group }) Toggle(info.id, info.id in prefs.logRows, info.summary) { on ->
            val access = info.needs
            // Only the first matching branch runs. Turning a row off never asks for anything. The
            // request branch leaves logRows alone until the result handler decides.
            when {
                !on -> vm.toggleRow(info.id)
                // The row turns on only once the permission is there.
                !access.runtimeGranted(context) -> {
                    asking = info.id
                    // Asks for every permission of that access kind at once; the handler
                    // registered above finishes the toggle.
                    ask.launch(access.permissions.toTypedArray())
                }
                // The other kinds are granted on a system screen (or the Shizuku page): the row is on
                // at once, and the log shows what it still needs until then.
                access == Access.NOTIFICATIONS && !NotifLog.connected -> {
                    vm.toggleRow(info.id)
                    SystemActions.open(context, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                }
                access == Access.USAGE && !vm.engine.usage.hasAccess() -> {
                    vm.toggleRow(info.id)
                    vm.engine.usage.openSettings()
                }
                access == Access.SHIZUKU && !monitor.shizuku -> {
                    vm.toggleRow(info.id)
                    open(Page.Shizuku.INSTANCE)
                }
                else -> vm.toggleRow(info.id)
            }
        }
    }
    // Only ids the catalog lists get an order row. Other ids stay in logRows but are not shown
    // here.
    val shown = prefs.logRows.filter { it in ProbeCatalog.byId }
    // With fewer than two rows there is nothing to reorder, so the heading is left out too.
    if (shown.size < 2) return
    Section("order")
    shown.forEachIndexed { i, id ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(id, style = Type.row, modifier = Modifier.weight(1f))
            // Whether an arrow is enabled comes from positions in shown, but move shifts the id
            // within the full logRows.
            Arrow("↑", "move $id up", i > 0) { vm.update { it.move(id, -1) } }
            Arrow("↓", "move $id down", i < shown.lastIndex) { vm.update { it.move(id, 1) } }
        }
    }
}

/**
 * Returns the same prefs when id is missing or the target falls outside the list. Example with [a,
 * b, c] and move(b, 1): from is 1, removeAt(1) leaves [a, c], and add(2, b) gives [a, c, b].
 * Removing before inserting is what makes the target index come out right for steps of ±1.
 */
private fun LauncherPrefs.move(id: String, by: Int): LauncherPrefs {
    val rows = logRows.toMutableList()
    val from = rows.indexOf(id)
    if (from < 0 || from + by !in rows.indices) return this
    rows.add(from + by, rows.removeAt(from))
    return copy(logRows = rows)
}

@Composable
private fun BannerSection(vm: LauncherViewModel, prefs: LauncherPrefs) {
    // Plain remember, not rememberSaveable, so an open dialog and its draft are lost if the
    // activity is recreated.
    var editing by remember { mutableStateOf(false) }
    // Handed to EditDialog as a MutableState, which writes every keystroke into it directly.
    val text = remember { mutableStateOf("") }
    Section("banner")
    Toggle("show banner", prefs.showBanner) { v -> vm.update { it.copy(showBanner = v) } }
    // The link shows only the first line. An empty banner still yields one empty line, so first()
    // does not throw.
    Link("text", prefs.banner.lineSequence().first()) {
        // Each time the editor opens, the draft is reloaded from the saved banner, so unsaved
        // edits from an earlier opening are gone.
        text.value = prefs.banner
        editing = true
    }
    Cycle("alignment", prefs.bannerAlign, HAlign.entries) { v -> vm.update { it.copy(bannerAlign = v) } }
    // Tapping outside the dialog or pressing back only closes it; only the save button writes
    // text.value into prefs.
    if (editing) EditDialog(
        LogPageLabels.banner, text, { editing = false },
        { DialogButton({ vm.update { it.copy(banner = text.value) }; editing = false }, LogPageLabels.save) },
        // Puts the default in the field; "save" keeps it.
        { DialogButton({ text.value = LauncherPrefs.DEFAULT_BANNER }, LogPageLabels.default) },
        singleLine = false,
    ) { Note("filled in live: " + BannerText.VARIABLES.joinToString(" ") { "{$it}" }) }
}

/** A table's switch and, while it is on, its row count; [write] sets both. */
@Composable
private fun Table(vm: LauncherViewModel, title: String, on: Boolean, rows: Int, write: MonitorPrefs.(Boolean, Int) -> MonitorPrefs) {
    // Switching the table passes the current row count along, so the count survives turning the
    // table off and on again.
    Toggle(title, on) { v -> vm.updateMonitor { it.write(v, rows) } }
    // The stepper appears only while the table is on and writes on = true with the clamped count:
    // at 30 a plus writes 30, and at 1 a minus writes 1.
    if (on) Stepper(
        "rows", "$rows",
        { vm.updateMonitor { it.write(true, (rows - 1).coerceAtLeast(1)) } },
        { vm.updateMonitor { it.write(true, (rows + 1).coerceAtMost(MAX_ROWS)) } },
    )
}

@Composable
private fun MonitorSection(vm: LauncherViewModel, m: MonitorPrefs) {
    val context = LocalContext.current
    // Shorthand for the toggles below; each passes a copy-with-one-field change to updateMonitor.
    val set = { f: (MonitorPrefs) -> MonitorPrefs -> vm.updateMonitor(f) }
    Section("tables")
    Note("shizuku: processes, connections, wakelocks, battery drain · usage access: screen time, traffic · notification access: notifications")
    // Each table passes a lambda that names its own on/rows pair in MonitorPrefs, so one Table
    // composable serves all seven.
    Table(vm, "processes", m.procs, m.procRows) { on, n -> copy(procs = on, procRows = n) }
    // The sort and filter options for processes are shown only while that table is on.
    if (m.procs) {
        Cycle("sort by", m.procSort, ProcSort.entries) { v -> set { it.copy(procSort = v) } }
        Toggle("apps only", m.appsOnly) { v -> set { it.copy(appsOnly = v) } }
    }
    Table(vm, "connections", m.conns, m.connRows) { on, n -> copy(conns = on, connRows = n) }
    if (m.conns) Toggle("resolve hosts", m.resolveHosts) { v -> set { it.copy(resolveHosts = v) } }
    Table(vm, "screen time", m.screenTime, m.screenRows) { on, n -> copy(screenTime = on, screenRows = n) }
    Table(vm, "traffic", m.traffic, m.trafficRows) { on, n -> copy(traffic = on, trafficRows = n) }
    Table(vm, "wakelocks", m.wakelocks, m.wakeRows) { on, n -> copy(wakelocks = on, wakeRows = n) }
    Table(vm, "notifications", m.notifTable, m.notifRows) { on, n -> copy(notifTable = on, notifRows = n) }
    Table(vm, "battery drain", m.battery, m.batteryRows) { on, n -> copy(battery = on, batteryRows = n) }
    // The same 1..MAX_SECONDS clamp as the log interval, applied to the monitor's own intervalSec.
    Stepper("shell interval", "${m.intervalSec}s", { set { it.copy(intervalSec = (m.intervalSec - 1).coerceAtLeast(1)) } }, { set { it.copy(intervalSec = (m.intervalSec + 1).coerceAtMost(MAX_SECONDS)) } })

    Section("events")
    Toggle("dns lookups", m.evDns) { v -> set { it.copy(evDns = v) } }
    Toggle("logcat errors", m.evLogcat) { v -> set { it.copy(evLogcat = v) } }
    // Sub-options such as this one are shown only while their parent event is on; their stored
    // values are kept while hidden.
    if (m.evLogcat) Toggle("warnings too", m.logcatWarnings) { v -> set { it.copy(logcatWarnings = v) } }
    Toggle("posted notifications", m.evNotif) { v -> set { it.copy(evNotif = v) } }
    if (m.evNotif) Toggle("with titles", m.notifTitles) { v -> set { it.copy(notifTitles = v) } }
    Toggle("apps", m.evApps, "opened, installed, updated, removed") { v -> set { it.copy(evApps = v) } }
    Toggle("services", m.evServices) { v -> set { it.copy(evServices = v) } }
    Toggle("screen", m.evScreen, "on, off, locked, unlocked") { v -> set { it.copy(evScreen = v) } }
    Toggle("new processes", m.evProcs) { v -> set { it.copy(evProcs = v) } }
    Toggle("new connections", m.evConns) { v -> set { it.copy(evConns = v) } }
    Toggle("system", m.evSystem, "network, power, thermal and memory changes") { v -> set { it.copy(evSystem = v) } }

    Section("dns")
    val app = context.applicationContext
    // Used both directly and after consent: it writes dnsVpn = true first, then starts the service
    // with the application context captured above.
    val startDns = {
        vm.updateMonitor { it.copy(dnsVpn = true) }
        DnsVpnService.start(app)
    }
    // Only RESULT_OK starts the monitor; a refused or cancelled consent leaves dnsVpn as it was.
    val consent = rememberLauncherForActivityResult(StartActivityForResult()) { if (it.resultCode == Activity.RESULT_OK) startDns() }
    Toggle("dns monitor", m.dnsVpn, "a local vpn that only notes each app's lookups") { on ->
        val prompt = if (on) VpnService.prepare(context) else null
        when {
            // launchOr catches ActivityNotFoundException and shows the given message as a toast.
            prompt != null -> launchOr(consent, context, "this phone has no vpn permission screen", prompt)
            on -> startDns()
            else -> {
                // The pref is cleared whether or not the service is running, so the switch reads
                // off either way.
                vm.updateMonitor { it.copy(dnsVpn = false) }
                // Sent to a running service only: to a stopped one it would be a start.
                if (DnsLog.running.value) runCatching {
                    context.startService(Intent(context, DnsVpnService::class.java).setAction(DnsVpnService.ACTION_STOP))
                }.onFailure { Log.w("DnsMonitor", "couldn't stop the DNS monitor", it) }
            }
        }
    }
}

@Composable
private fun LockScreenSection(vm: LauncherViewModel, prefs: LauncherPrefs) {
    val context = LocalContext.current
    // Wallpaper work runs in the view model's scope and with the application, so leaving the page doesn't cut it off.
    val app: Context = context.applicationContext
    // OpenDocument gives null when the picker is closed without a choice, and in that case nothing
    // runs.
    val image = rememberLauncherForActivityResult(OpenDocument()) { uri -> if (uri != null) vm.scope.launch { applyLockScreenImage(app, uri) } }
    Section("lock screen")
    // getValue throws for a mode with no entry, so any new LockMode needs a label here.
    val labels = mapOf(LockMode.OFF to "leave alone", LockMode.IMAGE to "your image", LockMode.SNAPSHOT to "log snapshot")
    Cycle("shows", prefs.lockMode, LockMode.entries, { labels.getValue(it) }) { mode ->
        val before = prefs.lockMode
        vm.update { it.copy(lockMode = mode) }
        // Switching to snapshot renders one at once instead of waiting for the next time the
        // screen goes off.
        if (mode == LockMode.SNAPSHOT) vm.updateLockSnapshot()
        // What this app put there goes; a lock screen that was left alone stays as it is.
        if (mode == LockMode.OFF && before != LockMode.OFF) vm.scope.launch(Dispatchers.IO) { clearLockScreenWallpaper(app) }
    }
    // Only the current mode's own controls are shown below the cycle.
    when (prefs.lockMode) {
        LockMode.IMAGE -> Link("choose image", onClick = PickerLaunchAction(image, context, 0))
        LockMode.SNAPSHOT -> {
            Link("render now") { vm.updateLockSnapshot() }
            Note("it is rendered again each time the screen goes off")
        }
        LockMode.OFF -> Unit
    }
}

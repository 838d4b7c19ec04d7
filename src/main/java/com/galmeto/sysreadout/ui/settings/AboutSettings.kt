/*
 * Renders the Shizuku and About settings pages and carries out backup export and import. The
 * Shizuku page shows a stored switch and the bridge's live state, and it opens a setup dialog of
 * links. That dialog ends by switching the monitor's shizuku flag on. The About page starts
 * document pickers whose results run exportBackup or importBackup in the view model's scope.
 * Export writes every stored preference plus the imported font files as one Backup JSON. Import
 * replaces the non-device preferences in one edit, then writes the fonts and evicts their cached
 * families. The crash report is read once from CrashReport.file and can be shared, copied or
 * deleted.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.ui.btnColors
import com.galmeto.sysreadout.monitor.ShizukuState
import com.galmeto.sysreadout.SwitchLabel
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.material3.TextButton
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.CreateDocument
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.Backup
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.dataStore
import com.galmeto.sysreadout.data.hidden
import com.galmeto.sysreadout.data.pinned
import com.galmeto.sysreadout.data.renames
import com.galmeto.sysreadout.data.swipeLeft
import com.galmeto.sysreadout.data.swipeRight
import com.galmeto.sysreadout.system.CrashReport
import com.galmeto.sysreadout.system.SystemActions
import com.galmeto.sysreadout.ui.Fonts
import com.galmeto.sysreadout.ui.Type
import com.galmeto.sysreadout.ui.llColors
import com.galmeto.sysreadout.updateMonitor
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opened by the setup dialog's install link, and shown as that link's detail and in its toast when
 * nothing can open it.
 */
private const val SHIZUKU_DOWNLOAD = "https://shizuku.rikka.app/download/"

@Composable
internal fun ShizukuPage(vm: LauncherViewModel) {
    // The bridge's own state; it can differ from the stored switch below, which only records the
    // choice.
    val state by vm.shizuku.state.collectAsState()
    // The flow is remembered so each recomposition collects the same one; MonitorPrefs() is shown
    // until it first emits.
    val monitor by remember { vm.store.monitorFlow }.collectAsState(MonitorPrefs())
    var setup by remember { mutableStateOf(false) }
    // Shizuku may have been installed, started or allowed while this app was in the background.
    LifecycleResumeEffect(vm) {
        // Runs on each resume, including the first, so the state row is current whenever the page
        // becomes visible; there is nothing to undo on pause.
        vm.shizuku.refresh()
        onPauseOrDispose {}
    }
    Note("shizuku lends the log shell rights: processes, connections, wakelocks, battery drain, logcat, cpu load")
    Toggle("shizuku", monitor.shizuku) { on -> vm.updateMonitor { it.copy(shizuku = on) } }
    Value("state", state.label)
    Link("set up with shizuku") { setup = true }
    // The dialog shows while setup is true, and each of its buttons resets setup through
    // onDismiss.
    if (setup) SetupDialog(vm) { setup = false }
}

/** The steps to a working helper; "done" turns the Shizuku tables on. */
@Composable
private fun SetupDialog(vm: LauncherViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val bridge = vm.shizuku
    val state by bridge.state.collectAsState()
    // "done" switches the stored shizuku flag on and closes the dialog; "cancel" only closes it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { DialogButton({ vm.updateMonitor { it.copy(shizuku = true) }; onDismiss() }, ShizukuPageLabels.done) },
        dismissButton = { DialogButton(onDismiss, ShizukuPageLabels.cancel) },
        title = ShizukuPageLabels.setUp,
        text = {
            Column {
                Link("install shizuku", SHIZUKU_DOWNLOAD) {
                    // SystemActions.open returns false when nothing could be opened, and only then
                    // does the toast appear.
                    if (!SystemActions.open(context, Intent(Intent.ACTION_VIEW, Uri.parse(SHIZUKU_DOWNLOAD)))) {
                        Toast.makeText(context, "no browser to open $SHIZUKU_DOWNLOAD", Toast.LENGTH_SHORT).show()
                    }
                }
                // Developer options are hidden until unlocked, from the build number in the device info.
                Link("start it", "with wireless debugging, in developer options") {
                    // When the development settings can't be opened, the device info screen opens
                    // instead; that second result is not checked.
                    if (!SystemActions.open(context, Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))) {
                        SystemActions.open(context, Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))
                    }
                }
                // Both actions launch in the bridge's own scope on its worker, not in the
                // composition's, so they don't end when the dialog leaves.
                Link("allow sysreadout") { bridge.scope.launch(bridge.worker) { bridge.requestPermission() } }
                Link("restart the helper") { bridge.scope.launch(bridge.worker) { bridge.restartHelper() } }
                // switching on shows its progress until the bridge has an answer; the press is a key too, so
                // a press that changes no state (already connected) ends at once. OFF waits for the switch
                // to reach the bridge.
                val working = remember { mutableStateOf(false) }
                // The effect restarts when either key changes. If the state is already connected,
                // a press sets working, the effect reruns and clears it at once. While the state
                // is CONNECTING or OFF, working stays set until the state moves on.
                LaunchedEffect(state, working.value) { if (state != ShizukuState.CONNECTING && state != ShizukuState.OFF) working.value = false }
                // Sets working before writing the switch, so the label shows progress from the
                // press on.
                TextButton({ working.value = true; vm.updateMonitor { it.copy(shizuku = true) } }, colors = btnColors()) { SwitchLabel(working) }
                Value("state", state.label)
            }
        },
        containerColor = llColors.bg,
        titleContentColor = llColors.text,
        textContentColor = llColors.text2,
    )
}

@Composable
internal fun AboutPage(vm: LauncherViewModel) {
    val context = LocalContext.current
    // Read once per entry into the page; the package manager is not queried on each recomposition.
    val version = remember { versionName(context) }
    // Null when no crash file exists; "delete" also sets it to null, which hides both the link's
    // detail and the dialog.
    var report by remember { mutableStateOf(CrashReport.file(context).takeIf { it.exists() }?.readText()) }
    var reading by remember { mutableStateOf(false) }
    // The view model's scope: a backup is finished even if the page is left meanwhile.
    val export = rememberLauncherForActivityResult(CreateDocument("application/json")) { uri ->
        if (uri != null) vm.scope.launch { exportBackup(vm, uri, version) }
    }
    // Like export, the import runs in the view model's scope; a cancelled picker gives a null uri
    // and does nothing.
    val import = rememberLauncherForActivityResult(OpenDocument()) { uri -> if (uri != null) vm.scope.launch { importBackup(vm, uri) } }

    Value("version", version)
    Link("default home app") { SystemActions.open(context, Intent(Settings.ACTION_HOME_SETTINGS)) }
    Section("backup")
    Link("export backup", "settings and imported fonts") { launchOr(export, context, "no app to save a file with", "sysreadout-backup.json") }
    // Builds the picker action and invokes it at once on each tap.
    Link("import backup", "pinned and hidden apps, names and swipes stay") { PickerLaunchAction(import, context, 1)() }
    Section("crash report")
    val text = report
    // Only the first line of the report is shown as the link's detail; an empty report gives an
    // empty detail.
    if (text == null) Note("no crash recorded") else Link("last crash", text.lineSequence().first()) { reading = true }
    // Both conditions are needed: after "delete", reading is still true, but text is null, so the
    // dialog closes.
    if (reading && text != null) AlertDialog(
        onDismissRequest = { reading = false },
        confirmButton = { DialogButton({ reading = false }, AboutPageLabels.close) },
        dismissButton = {
            Row {
                DialogButton({
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, "SysReadout crash report").putExtra(Intent.EXTRA_TEXT, text)
                    // Each share goes through a chooser; if nothing can receive it, the open
                    // call's result is ignored.
                    SystemActions.open(context, Intent.createChooser(send, "share the crash report"))
                }, { Text("share", style = Type.row) })
                DialogButton({
                    context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("crash report", text))
                    Toast.makeText(context, "crash report copied", Toast.LENGTH_SHORT).show()
                }, { Text("copy", style = Type.row) })
                DialogButton({
                    // The file is removed first, and then report is cleared, so the page matches
                    // what is on disk.
                    CrashReport.file(context).delete()
                    report = null
                }, { Text("delete", style = Type.row) })
            }
        },
        title = { Text("crash report", style = Type.row) },
        text = { Text(text, style = Type.small, modifier = Modifier.verticalScroll(rememberScrollState())) },
        containerColor = llColors.bg,
        titleContentColor = llColors.text,
        textContentColor = llColors.text2,
    )
}

/**
 * Gives "?" when the package info lookup throws or when versionName is null.
 */
private fun versionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "?"

/**
 * Settings a backup doesn't carry over: they name this phone's apps by package and profile serial,
 * which another phone (or a new profile) doesn't have. The monitor's JSON does go across: its
 * tables and events are choices, and the DNS switch in it starts nothing without this phone's VPN consent.
 */
private val deviceKeys = linkedSetOf(pinned.name, hidden.name, renames.name, swipeLeft.name, swipeRight.name)

/**
 * Case-insensitive, so "Font.TTF" counts as a font; directories and other extensions are skipped
 * both on export and when listing fonts.
 */
private fun File.isFont() = isFile && (name.endsWith(".ttf", true) || name.endsWith(".otf", true))

/**
 * Takes one snapshot of the store, keyed by preference name and including the device keys, which
 * import leaves out. On the IO dispatcher it reads every font file into an ordered map and writes
 * the JSON to the chosen document. Any failure inside runCatching, including a null output stream,
 * is logged and ends in the failure toast.
 */
private suspend fun exportBackup(vm: LauncherViewModel, uri: Uri, version: String) {
    val app = vm.getApplication<Application>()
    val saved = runCatching {
        val settings = vm.store.data.first().asMap().entries.associate { (key, value) -> key.name to value }
        withContext(Dispatchers.IO) {
            val fonts = Fonts.dir(app).listFiles().orEmpty().filter { it.isFont() }.associateTo(LinkedHashMap()) { it.name to it.readBytes() }
            // A null stream is turned into an IOException, so it ends in the same failure path as
            // a write error.
            val out = app.contentResolver.openOutputStream(uri) ?: throw IOException("no stream for $uri")
            out.use { it.write(Backup(settings, fonts, version).toJson().toByteArray()) }
        }
    }.onFailure { Log.w("Backup", "couldn't write the backup", it) }.isSuccess
    // Uses the application, since the page that started the export may already be gone.
    Toast.makeText(app, if (saved) "backup saved" else "couldn't write the backup", Toast.LENGTH_SHORT).show()
}

/**
 * The order matters: parse on IO, write every settings group once, read the store's types, filter
 * the backup against them, and then replace the preferences in one edit. Font files are written
 * only after that. InvalidBackup shows its own message; an IOException is logged and shows a
 * generic one. Other exceptions are not caught here.
 */
private suspend fun importBackup(vm: LauncherViewModel, uri: Uri) {
    val app = vm.getApplication<Application>()
    val message = try {
        val backup = withContext(Dispatchers.IO) {
            val input = app.contentResolver.openInputStream(uri) ?: throw IOException("no stream for $uri")
            // The stream is closed by use even if parsing throws.
            Backup.fromJson(input.use { it.reader().readText() })
        }
        // Every setting is written once as it is, so the store names the type of each, even where
        // it was never changed: a backup value of another type is then left out instead of
        // breaking the read.
        vm.store.update { it }
        vm.store.updateTheme { it }
        vm.store.updateMonitor { it }
        vm.store.updatePresets { it }
        // Maps each stored name to a type name for Backup.restorable, falling back to the Java
        // class name where Backup.typeName gives null.
        val known = vm.store.data.first().asMap().entries.associateTo(HashMap()) { (key, value) -> key.name to (Backup.typeName(value) ?: value.javaClass.name) }
        val restored = Backup.restorable(backup.settings, known, deviceKeys)
        // One DataStore edit, so the removal and the restored values are applied together and are
        // never seen half done.
        app.dataStore.edit { p ->
            // What the backup lacks was at its default on the phone it came from.
            p.asMap().keys.filter { it.name !in deviceKeys }.forEach { p.remove(it) }
            // Values whose type put doesn't handle are dropped without notice.
            for ((name, value) in restored) p.put(name, value)
        }
        withContext(Dispatchers.IO) {
            for ((name, bytes) in backup.fonts) {
                // A font with the same file name is overwritten. Its "user:" entry is evicted so
                // the next family lookup with that id loads the new bytes instead of the cached
                // family.
                File(Fonts.dir(app), name).writeBytes(bytes)
                synchronized(Fonts.cache) { Fonts.cache.remove("user:$name") }
            }
        }
        "backup restored"
    } catch (e: Backup.InvalidBackup) {
        e.message
    } catch (e: IOException) {
        Log.w("Backup", "couldn't read the backup", e)
        "couldn't read that file"
    }
    // One toast for every caught outcome: the restore, the backup's own error message, or the read
    // failure.
    Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
}

/**
 * Picks the typed key from the runtime type of the value. Each element of a set is stored as its
 * toString. Any other type writes nothing.
 */
private fun MutablePreferences.put(name: String, value: Any) {
    when (value) {
        is Boolean -> set(booleanPreferencesKey(name), value)
        is Int -> set(intPreferencesKey(name), value)
        is Long -> set(longPreferencesKey(name), value)
        is Float -> set(floatPreferencesKey(name), value)
        is String -> set(stringPreferencesKey(name), value)
        is Set<*> -> set(stringSetPreferencesKey(name), value.mapTo(HashSet()) { it.toString() })
    }
}

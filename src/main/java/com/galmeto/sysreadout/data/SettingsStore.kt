/*
 * Keeps launcher, theme, preset and monitor settings in one Preferences DataStore and exposes each
 * group as a Flow mapped from the shared `data` stream. Reads turn stored strings into typed
 * objects: newline-joined lists, string sets, tab-separated pairs, enum names and JSON text. When
 * a key is absent or can't be parsed, the read uses the model's default. Each update function
 * reads the current value inside `store.edit`, applies the caller's transform and writes the
 * encoded result back, so each read-modify-write runs as one edit.
 */
package com.galmeto.sysreadout.data

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class SettingsStore(private val store: DataStore<Preferences>) {

    /**
     * The catch sits on the single upstream stream, so all four derived flows share the same
     * recovery and see defaults after a read failure.
     */
    val data: Flow<Preferences> = store.data.catch { emitDefaultOnReadError(it) }

    val launcherPrefs: Flow<LauncherPrefs> = data.map { read(it) }

    val themeFlow: Flow<Theme> = data.map { readTheme(it) }

    val presetsFlow: Flow<List<Preset>> = data.map { presetsFromJson(it[presets]) }

    val monitorFlow: Flow<MonitorPrefs> = data.map { readMonitor(it) }

    /**
     * Matching is exact and case-sensitive on the constant name. For example, "left" falls back to
     * `default` if the constant is named LEFT. A null, unknown or removed name also yields
     * `default`.
     */
    private inline fun <reified E : Enum<E>> parseEnum(raw: String?, default: E): E =
        raw?.let { name -> enumValues<E>().firstOrNull { it.name == name } } ?: default

    private fun read(p: Preferences): LauncherPrefs {
        // `d` supplies the value for every absent key except swipeLeft and swipeRight, which
        // become null when absent or undecodable.
        val d = LauncherPrefs()
        // `pinned` is one newline-joined string, so its order is kept. `hidden` and `renames` are
        // string sets, so their order is not. Entries that `AppKey.decode` rejects are dropped
        // without notice.
        return d.copy(
            pinned = p[pinned]?.split("\n")?.mapNotNull { AppKey.decode(it) } ?: d.pinned,
            hidden = p[hidden]?.mapNotNull { AppKey.decode(it) }?.toSet() ?: d.hidden,
            renames = p[renames]?.mapNotNull { line ->
                // Each entry is "<encoded key>\t<label>"
                val key = AppKey.decode(line.substringBefore('\t'))
                // A line without a tab is dropped. The label is everything after the first tab, so
                // "k\tMy\tApp" gives the label "My\tApp".
                if (key == null || '\t' !in line) null else key to line.substringAfter('\t')
            }?.toMap() ?: d.renames,
            showClock = p[showClock] ?: d.showClock,
            showDate = p[showDate] ?: d.showDate,
            showLog = p[showLog] ?: d.showLog,
            entryStyle = parseEnum(p[entryStyle], d.entryStyle),
            hAlign = parseEnum(p[hAlign], d.hAlign),
            vAlign = parseEnum(p[vAlign], d.vAlign),
            swipeLeft = p[swipeLeft]?.let { AppKey.decode(it) },
            swipeRight = p[swipeRight]?.let { AppKey.decode(it) },
            doubleTapLock = p[doubleTapLock] ?: d.doubleTapLock,
            autoKeyboard = p[autoKeyboard] ?: d.autoKeyboard,
            autoLaunch = p[autoLaunch] ?: d.autoLaunch,
            logRows = p[logRows]?.split(",")?.filter { it.isNotEmpty() } ?: d.logRows,
            logIntervalSec = p[logInterval] ?: d.logIntervalSec,
            showStream = p[showStream] ?: d.showStream,
            streamTimestamps = p[streamTimestamps] ?: d.streamTimestamps,
            showBanner = p[showBanner] ?: d.showBanner,
            banner = p[banner] ?: d.banner,
            bannerAlign = parseEnum(p[bannerAlign], d.bannerAlign),
            lockMode = parseEnum(p[lockMode], d.lockMode),
            logLayout = parseEnum(p[logLayout], d.logLayout),
            feedNewestAtTop = p[feedTop] ?: d.feedNewestAtTop,
        )
    }

    private fun readTheme(p: Preferences): Theme {
        // A missing theme and any exception from parsing or `Theme.fromJson` both yield
        // `Theme.DEFAULT`.
        val raw = p[theme] ?: return Theme.DEFAULT
        return runCatching { Theme.fromJson(JSONObject(raw)) }.getOrDefault(Theme.DEFAULT)
    }

    /** Falls back to default settings when the stored settings can't be read; other errors propagate. */
    private suspend fun FlowCollector<Preferences>.emitDefaultOnReadError(e: Throwable) {
        if (e is IOException) {
            Log.w("SettingsStore", "couldn't read settings", e)
            // After this single empty emission the flow completes instead of failing collectors.
            // Every reader then maps the empty preferences to defaults.
            emit(emptyPreferences())
        } else throw e
    }

    private fun readMonitor(p: Preferences): MonitorPrefs =
        MonitorPrefs.fromJson(p[monitor])

    suspend fun update(transform: (LauncherPrefs) -> LauncherPrefs) {
        // `read(edit)` works because the mutable preferences are also `Preferences`, so the
        // transform sees the latest committed values. Every field is rewritten, and entries
        // dropped during the read are therefore removed from storage.
        store.edit { edit ->
            val p = transform(read(edit))
            // This mirrors the split in `read`. An empty list stores "", which `read` later splits
            // into [""] and passes to `decode`.
            edit[pinned] = p.pinned.joinToString("\n") { it.encode() }
            edit[hidden] = p.hidden.map { it.encode() }.toSet()
            edit[renames] = p.renames.map { (key, value) -> key.encode() + "\t" + value }.toSet()
            edit[showClock] = p.showClock
            edit[showDate] = p.showDate
            edit[showLog] = p.showLog
            edit[entryStyle] = p.entryStyle.name
            edit[hAlign] = p.hAlign.name
            edit[vAlign] = p.vAlign.name
            // A null swipe target removes the key rather than storing a marker, which matches
            // `read` returning null when the key is absent.
            val left = p.swipeLeft
            if (left != null) {
                edit[swipeLeft] = left.encode()
            } else {
                edit.remove(swipeLeft)
            }
            val right = p.swipeRight
            if (right != null) {
                edit[swipeRight] = right.encode()
            } else {
                edit.remove(swipeRight)
            }
            edit[doubleTapLock] = p.doubleTapLock
            edit[autoKeyboard] = p.autoKeyboard
            edit[autoLaunch] = p.autoLaunch
            // `read` filters out empty pieces, so an empty list stored as "" reads back as an
            // empty list.
            edit[logRows] = p.logRows.joinToString(",")
            edit[logInterval] = p.logIntervalSec
            edit[showStream] = p.showStream
            edit[streamTimestamps] = p.streamTimestamps
            edit[showBanner] = p.showBanner
            edit[banner] = p.banner
            edit[bannerAlign] = p.bannerAlign.name
            edit[lockMode] = p.lockMode.name
            edit[logLayout] = p.logLayout.name
            edit[feedTop] = p.feedNewestAtTop
        }
    }

    /**
     * A stored theme that can't be parsed is replaced by `transform(Theme.DEFAULT)`.
     */
    suspend fun updateTheme(transform: (Theme) -> Theme) {
        store.edit { edit ->
            edit[theme] = transform(readTheme(edit)).toJson().toString()
        }
    }

    suspend fun updatePresets(transform: (List<Preset>) -> List<Preset>) {
        store.edit { edit ->
            val list = transform(presetsFromJson(edit[presets]))
            // Each preset is stored as an object holding its name and its theme's JSON.
            // `presetsFromJson` reads the saved list back when updating.
            val array = JSONArray()
            for (preset in list) {
                array.put(JSONObject().put("name", preset.name).put("theme", preset.theme.toJson()))
            }
            edit[presets] = array.toString()
        }
    }

    suspend fun updateMonitor(transform: (MonitorPrefs) -> MonitorPrefs) {
        store.edit { edit ->
            val cur = transform(readMonitor(edit))
            // The whole object is rebuilt from `cur` on every update, so only the keys listed here
            // persist. `procSort` is stored by its enum name.
            edit[monitor] = JSONObject()
                .put("shizuku", cur.shizuku)
                .put("shizukuTip", cur.shizukuTip)
                .put("procs", cur.procs)
                .put("procSort", cur.procSort.name)
                .put("procRows", cur.procRows)
                .put("appsOnly", cur.appsOnly)
                .put("conns", cur.conns)
                .put("connRows", cur.connRows)
                .put("resolveHosts", cur.resolveHosts)
                .put("screenTime", cur.screenTime)
                .put("screenRows", cur.screenRows)
                .put("traffic", cur.traffic)
                .put("trafficRows", cur.trafficRows)
                .put("wakelocks", cur.wakelocks)
                .put("wakeRows", cur.wakeRows)
                .put("dnsVpn", cur.dnsVpn)
                .put("evDns", cur.evDns)
                .put("evLogcat", cur.evLogcat)
                .put("logcatWarnings", cur.logcatWarnings)
                .put("evNotif", cur.evNotif)
                .put("notifTitles", cur.notifTitles)
                .put("notifTable", cur.notifTable)
                .put("notifRows", cur.notifRows)
                .put("battery", cur.battery)
                .put("batteryRows", cur.batteryRows)
                .put("evApps", cur.evApps)
                .put("evServices", cur.evServices)
                .put("evScreen", cur.evScreen)
                .put("evProcs", cur.evProcs)
                .put("evConns", cur.evConns)
                .put("evSystem", cur.evSystem)
                .put("intervalSec", cur.intervalSec)
                .toString()
        }
    }
}

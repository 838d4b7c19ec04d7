/*
 * Writes and reads every group of settings through SettingsStore on a DataStore file private to
 * the test. It also checks that malformed stored values fall back to their defaults, field by
 * field or wholesale. Two further tests exercise pure helpers without the store: Theme JSON
 * parsing with its fill-ins and limits, and the Backup format with its rejection messages and
 * restore filter.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    /**
     * This scope owns the DataStore, and cancelling it after each test releases the file.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val file = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "test.preferences_pb")
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { file }
    /**
     * SettingsStore accepts any DataStore, so the test decides which file backs it.
     */
    private val store = SettingsStore(dataStore)

    @After fun close() = scope.cancel()

    @Test fun everySettingWrittenReadsBack() = runBlocking {
        // The same component under users 0 and 10 makes two distinct keys, and both must keep
        // their order and identity.
        val app = AppKey("org.example.mail", "org.example.mail.Inbox", 0)
        val work = AppKey("org.example.mail", "org.example.mail.Inbox", 10)
        // The rename holds a tab, so it checks that such characters survive storage.
        store.update {
            it.copy(
                pinned = listOf(work, app), hidden = setOf(app), renames = mapOf(app to "post\tbox"),
                entryStyle = EntryStyle.INVERSE, swipeLeft = work, logRows = listOf("battery", "cpu"),
                logIntervalSec = 9, banner = "hello {device}", lockMode = LockMode.SNAPSHOT, logLayout = LogLayout.FEED,
            )
        }
        // with replaces one element's style inside the theme, and accent is a full ARGB value.
        store.updateTheme { it.with(StyleElement.DATE, it.date.copy(size = 30f, case = TextCase.UPPER)).copy(accent = 0xFF112233) }
        store.updateMonitor { it.copy(procSort = ProcSort.MEMORY, connRows = 3, evLogcat = true) }
        store.updatePresets { it + Preset("mine", Theme.DEFAULT.copy(prefix = "$ ")) }

        val prefs = store.launcherPrefs.first()
        assertEquals(listOf(work, app), prefs.pinned)
        assertEquals(mapOf(app to "post\tbox"), prefs.renames)
        // Comparing against defaults copied with the same fields also proves that no other field
        // changed.
        assertEquals(LauncherPrefs().copy(
            pinned = listOf(work, app), hidden = setOf(app), renames = mapOf(app to "post\tbox"),
            entryStyle = EntryStyle.INVERSE, swipeLeft = work, logRows = listOf("battery", "cpu"),
            logIntervalSec = 9, banner = "hello {device}", lockMode = LockMode.SNAPSHOT, logLayout = LogLayout.FEED,
        ), prefs)
        val theme = store.themeFlow.first()
        assertEquals(30f, theme.date.size)
        assertEquals(TextCase.UPPER, theme.date.case)
        assertEquals(0xFF112233, theme.accent)
        assertEquals(MonitorPrefs().copy(procSort = ProcSort.MEMORY, connRows = 3, evLogcat = true), store.monitorFlow.first())
        assertEquals(listOf("mine"), store.presetsFlow.first().map { it.name })
        assertEquals("$ ", store.presetsFlow.first()[0].theme.prefix)

        // a null swipe target removes the key rather than keeping the old app
        store.update { it.copy(swipeLeft = null) }
        assertEquals(null, store.launcherPrefs.first().swipeLeft)
    }

    /**
     * Writes raw values under the store's keys, bypassing SettingsStore, to see how each bad value
     * is read back.
     */
    @Test fun unreadableValuesFallBackToDefaults() = runBlocking {
        dataStore.edit {
            // An unknown enum name reads as the default PLAIN.
            it[stringPreferencesKey("entryStyle")] = "NEON"
            // The lowercase "snapshot" does not match SNAPSHOT and reads as OFF, so enum names are
            // matched case by case.
            it[stringPreferencesKey("lockMode")] = "snapshot"
            it[stringPreferencesKey("theme")] = "{not json"
            // A bad procSort and a non-numeric procRows fall back on their own, while the valid
            // conns=false is kept.
            it[stringPreferencesKey("monitor")] = """{"procSort":"PRIORITY","procRows":"many","conns":false}"""
            // Pinned keys are stored one per line. The line without a key is skipped, and
            // "org.example/.Main#0" splits into package, class and user 0.
            it[stringPreferencesKey("pinned")] = "no-key-here\norg.example/.Main#0"
        }
        val prefs = store.launcherPrefs.first()
        assertEquals(EntryStyle.PLAIN, prefs.entryStyle)
        assertEquals(LockMode.OFF, prefs.lockMode)
        assertEquals(listOf(AppKey("org.example", ".Main", 0)), prefs.pinned)
        // Theme text that is not JSON yields the whole default theme.
        assertEquals(Theme.DEFAULT, store.themeFlow.first())
        assertEquals(MonitorPrefs().copy(conns = false), store.monitorFlow.first())
    }

    @Test fun themeJsonFillsClampsAndLetsTheBannerFollowTheLog() {
        val d = Presets.default.theme
        // The accent has no '#' and no alpha, so it becomes opaque 0xFF336699. The log size of 200
        // is cut to 160, spacing -1 is raised to -0.1, the unknown case keeps the default, and the
        // date size of 2 is raised to 6.
        val theme = Theme.fromJson(JSONObject("""{"accent":"336699","log":{"size":200,"spacing":-1,"case":"SHOUT","color":"#80FF0000"},"date":{"size":2}}"""))
        assertEquals(0xFF336699, theme.accent)
        // Fields the JSON leaves out come from the default preset's theme.
        assertEquals(d.background, theme.background)
        assertEquals(d.crt, theme.crt)
        assertEquals(160f, theme.log.size)
        assertEquals(-0.1f, theme.log.spacing)
        assertEquals(d.log.case, theme.log.case)
        assertEquals(0x80FF0000, theme.log.color)
        assertEquals(6f, theme.date.size)
        // With no banner entry in the JSON, the banner takes the log's style.
        assertEquals(theme.log, theme.banner)
        // a theme written out reads back whole, banner entry included
        val own = d.with(StyleElement.BANNER, d.banner.copy(bold = true))
        assertEquals(own, Theme.fromJson(own.toJson()))
    }

    @Test fun backupRoundTripsAndRefusesForeignFiles() {
        // Settings of six value types must each come back equal, including the set and the
        // distinct Int, Float and Long values.
        val backup = Backup(
            mapOf("showClock" to false, "logInterval" to 7, "hidden" to setOf("b", "a"), "banner" to "x", "scale" to 1.5f, "seen" to 9L),
            linkedMapOf("My Font.ttf" to byteArrayOf(1, 2, 3)), "1.0",
        )
        val back = Backup.fromJson(backup.toJson())
        assertEquals(backup.settings, back.settings)
        // the font name is made safe to use as a file name
        assertEquals(listOf("My_Font.ttf"), back.fonts.keys.toList())
        assertEquals(listOf<Byte>(1, 2, 3), back.fonts.getValue("My_Font.ttf").toList())
        // A foreign format and text that is not JSON get one message, while a newer version gets
        // another. Each is thrown as InvalidBackup.
        for ((file, message) in listOf(
            """{"format":"other"}""" to "not a sysreadout backup",
            "not json" to "not a sysreadout backup",
            """{"format":"sysreadout-backup","version":2}""" to "made by a newer sysreadout; update first",
        )) {
            val e = runCatching { Backup.fromJson(file) }.exceptionOrNull()
            assertEquals(message, (e as Backup.InvalidBackup).message)
        }
        // logInterval is a string where "int" is listed, so it is dropped. monitor, named in the
        // third argument, is dropped too, while showClock matches "bool" and banner, with no
        // listed type, are kept.
        val kept = Backup.restorable(
            mapOf("showClock" to false, "logInterval" to "7", "banner" to "b", "monitor" to "{}"),
            hashMapOf("showClock" to "bool", "logInterval" to "int"), linkedSetOf("monitor"),
        )
        assertEquals(mapOf("showClock" to false, "banner" to "b"), kept)
    }
}

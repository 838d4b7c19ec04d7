package com.galmeto.sysreadout.ui

import android.app.Application
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import com.galmeto.sysreadout.data.Preset
import kotlinx.coroutines.flow.first
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.LockMode
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.data.dataStore
import com.galmeto.sysreadout.log.Access
import com.galmeto.sysreadout.monitor.NotifLog
import com.galmeto.sysreadout.monitor.ShizukuState
import com.galmeto.sysreadout.updateMonitor
import android.provider.Settings
import com.galmeto.sysreadout.update
import com.galmeto.sysreadout.updateTheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var vm: LauncherViewModel

    /** What the next picker or permission request answers, and the inputs they were launched with. */
    private var answer: (Any?) -> Any? = { null }
    /**
     * Inputs are kept in launch order, so a test can check how many requests were made and what
     * each asked for.
     */
    private val launched = mutableListOf<Any?>()
    /**
     * The result is dispatched inside onLaunch, so the screen's callback runs during the tap that
     * launched it.
     */
    private val registry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            launched += input
            // `answer` is read at launch time, so a test sets it before the tap that opens the
            // picker or request.
            dispatchResult(requestCode, answer(input))
        }
    }

    @Before fun start() {
        // Context.dataStore is one instance for the whole run, bound to the first test's files and
        // still holding what the last test wrote: cleared through itself, it is fresh again.
        runBlocking { app.dataStore.edit { it.clear() } }
        // Created after the clear, so the view model starts from default settings.
        vm = LauncherViewModel(app)
        compose.setContent {
            val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { SettingsScreen(vm) }
        }
    }

    // The view model's scope runs the log engine, which would otherwise outlive the test.
    @After fun stop() = vm.scope.cancel()

    /** Taps a row of the page, scrolled into view first. */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    /**
     * Matches any clickable node whose text contains "settings", which is used here to go back one
     * page.
     */
    private fun up() = compose.onNode(hasText("settings", substring = true) and hasClickAction()).performClick()
    // waitUntil alone doesn't run the paused main looper, where the view model's flows deliver.
    private fun waitFor(test: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); test() }
    /**
     * Waits until the newest toast's text is exactly this string.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test fun controlsOnEachPageStoreAndShowTheirValue() {
        tap("appearance")
        val clock = compose.onNode(hasText("clock") and isToggleable())
        clock.performScrollTo().performClick()
        // One click turns the clock off, which the stored preference and the switch's state both
        // show.
        waitFor { !vm.prefs.value.showClock }
        clock.assertIsOff()
        tap("accent")
        // The accent is typed as #AARRGGBB, and the stored value carries the same four bytes,
        // 0xFF112233.
        compose.onNode(hasSetTextAction()).performTextReplacement("#FF112233")
        compose.onNodeWithText("ok").performClick()
        waitFor { vm.theme.value.accent == 0xFF112233 }
        compose.onNodeWithText("#FF112233").assertExists()
        tap("home entries")
        compose.onNodeWithContentDescription("more size").performClick()
        // A single press must land on 21, which the row shows as "21 sp".
        waitFor { vm.theme.value.entry.size == 21f }
        compose.onNodeWithText("21 sp").assertExists()
        // Two steps back lead from home entries through appearance to the top page, where the log
        // page is.
        up()
        up()
        tap("log")
        // One tap on layout moves it to FEED.
        tap("layout")
        waitFor { vm.prefs.value.logLayout == LogLayout.FEED }
        compose.onNodeWithText("feed").assertExists()
    }

    @Test fun savedPresetIsListedAndApplies() {
        // A prefix that differs from the default, so applying a preset makes a visible change.
        vm.updateTheme { it.copy(prefix = "> ") }
        tap("appearance")
        tap("save as preset")
        // a blank name saves nothing and leaves the dialog open
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        compose.onNodeWithText("save").performClick()
        compose.waitForIdle()
        // The blank name must not reach the store.
        assertEquals(emptyList<Preset>(), runBlocking { vm.store.presetsFlow.first() })
        compose.onNode(hasSetTextAction()).performTextReplacement("mine")
        compose.onNodeWithText("save").performClick()
        waitFor { compose.onAllNodesWithText("mine").fetchSemanticsNodes().isNotEmpty() }
        tap("phosphor")
        // The built-in phosphor preset brings back Theme.DEFAULT, and the quoted prefix disappears
        // with it.
        waitFor { vm.theme.value == Theme.DEFAULT }
        compose.onNodeWithText("\"> \"").assertDoesNotExist()
        tap("mine")
        // Applying the saved preset restores the prefix it captured.
        waitFor { vm.theme.value.prefix == "> " }
        compose.onNodeWithText("\"> \"").assertExists()
    }

    @Test fun rowAsksItsPermissionFirst() {
        val location = Access.LOCATION.permissions.toTypedArray()
        // The permission starts denied, so turning the row on has to ask for it.
        shadowOf(app).denyPermissions(*location)
        // The answer has the shape of a multiple-permission result, with every permission refused.
        answer = { location.associateWith { false } }
        tap("log")
        val row = compose.onNode(hasText("location") and isToggleable())
        row.performScrollTo().performClick()
        toast("without the permission that row can't show anything")
        // Exactly one request was made, carrying the location permissions.
        assertEquals(listOf(location.toList()), launched.map { (it as Array<*>).toList() })
        assertFalse("location" in vm.prefs.value.logRows)
        row.assertIsOff()
        // granted in the system's dialog
        answer = { shadowOf(app).grantPermissions(*location); location.associateWith { true } }
        row.performClick()
        waitFor { "location" in vm.prefs.value.logRows }
        row.assertIsOn()
        // A second request was made, so the grant came through the dialog and not a cached state.
        assertEquals(2, launched.size)
    }

    @Test fun notificationsRowOpensNotificationAccessThenShowsTheCount() {
        // NotifLog's flags are process-wide, so they are set here and reset at the end.
        NotifLog.connected = false
        tap("log")
        // More than one node matches, and the first is the row's toggle.
        compose.onAllNodes(hasText("notifications") and isToggleable())[0].performScrollTo().performClick()
        waitFor { "notifications" in vm.prefs.value.logRows }
        // Turning the row on without access opens the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // The reader reports the missing access until NotifLog is connected, and then reports the
        // count.
        assertEquals(listOf("notifications needs notification access"), vm.engine.reader.sample(listOf("notifications")))
        NotifLog.connected = true
        NotifLog.active = 3
        assertEquals(listOf("notifications 3 showing"), vm.engine.reader.sample(listOf("notifications")))
        NotifLog.connected = false
    }

    @Test fun switchingOnWithNothingToChangeLeavesWorking() {
        vm.updateMonitor { it.copy(shizuku = true) }
        // Under Robolectric the Shizuku app isn't present, so the bridge settles in NOT_INSTALLED.
        waitFor { vm.shizuku.state.value == ShizukuState.NOT_INSTALLED }
        tap("shizuku")
        tap("set up with shizuku")
        compose.onNodeWithText("switch on").performClick()
        // the press changes no state, so the button shows its prompt again at once
        compose.waitForIdle()
        compose.onNodeWithText("switch on").assertExists()
    }

    @Test fun backupRestoresOnAFreshStoreAndRefusesOtherFiles() {
        val file = Uri.parse("content://test/backup.json")
        val written = ByteArrayOutputStream()
        // The export is captured in memory, so the same bytes can be fed back for the import.
        shadowOf(app.contentResolver).registerOutputStream(file, written)
        // A file in the fonts folder, which the backup must carry and restore. Its content is
        // never read as a font.
        File(Fonts.dir(app), "mine.ttf").writeBytes(byteArrayOf(0, 1, 0, 0))
        vm.update { it.copy(showClock = false, banner = "hello") }
        waitFor { !vm.prefs.value.showClock }
        // The export picker answers with the registered uri.
        answer = { file }
        tap("about")
        tap("export backup")
        toast("backup saved")
        // a fresh store: no settings, no fonts
        runBlocking { app.dataStore.edit { it.clear() } }
        // The settings and the fonts are both wiped, so a restored value can only come from the
        // backup.
        Fonts.dir(app).deleteRecursively()
        // The default comes back, which shows that the clear has reached the view model.
        waitFor { vm.prefs.value.showClock }
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream(written.toByteArray()))
        tap("import backup")
        toast("backup restored")
        waitFor { !vm.prefs.value.showClock && vm.prefs.value.banner == "hello" }
        assertTrue(File(Fonts.dir(app), "mine.ttf").exists())
        // "{}" is valid JSON but has no backup content, so the import is refused with its own
        // message.
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream("{}".toByteArray()))
        tap("import backup")
        toast("not a sysreadout backup")
    }

    /**
     * Robolectric's own wallpaper shadow can't load on SDK 35 (it names API 36's
     * WallpaperDescription) and has no clear(): this one keeps the lock screen's bitmap.
     */
    @Implements(WallpaperManager::class)
    class LockWallpaper {
        /**
         * Only a call whose flags include FLAG_LOCK records the bitmap, and 1 is returned as a
         * nonzero result.
         */
        @Implementation fun setBitmap(bitmap: Bitmap, crop: Rect?, backup: Boolean, which: Int): Int {
            if (which and WallpaperManager.FLAG_LOCK != 0) lock = bitmap
            return 1
        }

        // the system refusing a picked image: it answers 0 and keeps the wallpaper it had
        @Implementation fun setStream(data: java.io.InputStream, crop: Rect?, backup: Boolean, which: Int): Int = 0

        /**
         * Clearing the lock wallpaper drops the recorded bitmap.
         */
        @Implementation fun clear(which: Int) {
            if (which and WallpaperManager.FLAG_LOCK != 0) lock = null
        }

        /**
         * Kept in a static field, because the test reads it without an instance of the shadow.
         */
        companion object { var lock: Bitmap? = null }
    }

    /**
     * The shadow applies only to this test.
     */
    @Config(shadows = [LockWallpaper::class])
    @Test fun snapshotBecomesTheLockWallpaperAndLeavingClearsIt() {
        tap("log")
        // Each tap on "shows" moves the lock mode one step: IMAGE, then SNAPSHOT, then OFF.
        tap("shows")
        waitFor { vm.prefs.value.lockMode == LockMode.IMAGE }
        compose.onNodeWithText("your image").assertExists()
        val picked = Uri.parse("content://test/picked.png")
        // Three bytes that form no image, while setStream answers 0 in any case, so the screen
        // reports the image unusable.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        answer = { picked }
        tap("choose image")
        toast("couldn't use that image")
        tap("shows")
        // Moving to SNAPSHOT sets a rendered bitmap as the lock wallpaper.
        waitFor { LockWallpaper.lock != null && vm.prefs.value.lockMode == LockMode.SNAPSHOT }
        tap("shows")
        // Moving to OFF clears the lock wallpaper again and shows "leave alone".
        waitFor { LockWallpaper.lock == null && vm.prefs.value.lockMode == LockMode.OFF }
        compose.onNodeWithText("leave alone").assertExists()
    }

    @Test fun importedFontJoinsTheListAndOtherFilesAreRefused() {
        // the bundled font, so the test needs no fonts installed on the host
        val font = File.createTempFile("font", ".ttf").apply { writeBytes(File("src/main/res/font/dejavu_sans_mono.ttf").readBytes()) }
        // Robolectric's legacy Typeface.Builder takes any bytes, so the refused file is one that
        // can't be read at all
        val junk = File(font.parentFile, "gone-${System.nanoTime()}.ttf")
        tap("appearance")
        tap("home entries")
        answer = { Uri.fromFile(junk) }
        tap("import .ttf / .otf")
        toast("that file is no font")
        answer = { Uri.fromFile(font) }
        tap("import .ttf / .otf")
        // An imported font is stored under a name starting with "user:", and the row shows that
        // name.
        waitFor { vm.theme.value.entry.font.startsWith("user:") }
        compose.onNodeWithText(vm.theme.value.entry.font).assertExists()
        // the list wraps from the imported font, its last entry, to the first
        tap("font")
        // Tapping "font" steps to the next entry, which after the last one is the first key of
        // Fonts.files.
        waitFor { vm.theme.value.entry.font == Fonts.files.keys.first() }
    }

    @Test fun aCrashOnTheMainThreadIsShownOnTheAboutPage() {
        // The guard goes in once per process; the tests' processes outlive their applications, so
        // a fresh view model installs it for this one.
        Thread.setDefaultUncaughtExceptionHandler(null)
        val guarded = LauncherViewModel(app)
        val main = android.os.Looper.getMainLooper().thread
        // The handler is invoked directly with the main thread, so a crash is recorded without
        // actually happening.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(main, IllegalStateException("boom"))
        tap("about")
        tap("last crash")
        compose.onNodeWithText("IllegalStateException: boom", substring = true).assertExists()
        // The report includes the app version and the name of the thread that crashed.
        compose.onNodeWithText("version 1.0\nthread ${main.name}", substring = true).assertExists()
        // This second view model has its own scope, which stop() doesn't cancel.
        guarded.scope.cancel()
    }
}

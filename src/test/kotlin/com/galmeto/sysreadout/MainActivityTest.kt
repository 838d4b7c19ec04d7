/*
 * Drives MainActivity's Compose UI across the home screen, the app drawer and settings, using
 * three launcher apps registered after the activity is already running. A rule chain empties the
 * DataStore before the compose rule launches the activity. The @Before method then announces each
 * package the way a launcher hears of installs. The tests reach the running LauncherViewModel
 * through the activity's ViewModelProvider, both to switch screens directly and to wait on saved
 * prefs. Because labels are lost in the shadow, apps are found by their package names.
 */
package com.galmeto.sysreadout

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.core.edit
import com.galmeto.sysreadout.data.dataStore
import com.galmeto.sysreadout.monitor.DnsVpnService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Launches MainActivity before each test and gives access to the Compose semantics tree.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // The program's DataStore lives as long as the process, so each test starts it empty before
    // the activity (and its view model) reads it.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking<Unit> { app.dataStore.edit { it.clear() } }
    }).around(compose)

    @Before fun installApps() {
        for ((pkg, label) in listOf("org.mail" to "Mail", "org.maps" to "Maps", "org.music" to "Music")) {
            // Each fake app gets the same label on both the activity and its application info.
            val activity = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            }
            // This registers the activity as launchable for the current user, which is what the
            // view model's app list reads.
            shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherActivity(activity, Process.myUserHandle()))
            // "Music" is listed but not installed, so starting it fails
            if (pkg != "org.music") {
                // Registering the activity and a MAIN/LAUNCHER filter in the package manager makes
                // its launch intent resolvable. org.music skips this step.
                shadowOf(app.packageManager).addOrUpdateActivity(activity)
                shadowOf(app.packageManager).addIntentFilterForActivity(
                    ComponentName(pkg, "$pkg.Main"),
                    android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
                )
            }
            // the activity is already up: the view model hears of new apps as a launcher does
            shadowOf(app.getSystemService(LauncherApps::class.java)).notifyPackageAdded(pkg)
        }
        // With activity checking on, starting an intent that resolves to nothing fails instead of
        // being recorded, which is what makes opening org.music fail.
        shadowOf(app).checkActivities(true)
    }

    /**
     * LauncherActivityInfo is built in two hidden steps. First comes the internal holder, from the
     * ActivityInfo, a null incremental state and the user. Then the public class wraps that holder
     * together with a context.
     */
    private fun launcherActivity(info: ActivityInfo, user: UserHandle): LauncherActivityInfo {
        val internal = ReflectionHelpers.callConstructor(
            Class.forName("android.content.pm.LauncherActivityInfoInternal"),
            ClassParameter.from(ActivityInfo::class.java, info),
            ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
            ClassParameter.from(UserHandle::class.java, user),
        )
        return ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(android.content.Context::class.java, app),
            ClassParameter.from(internal.javaClass, internal),
        )
    }

    /**
     * ViewModelProvider on the activity returns the same instance the UI observes, so changes made
     * here show on screen.
     */
    private fun vm() = androidx.lifecycle.ViewModelProvider(compose.activity)[LauncherViewModel::class.java]

    /**
     * Waits up to eight seconds for any node whose text contains text.
     */
    private fun waitForText(text: String) = compose.waitUntil(8_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The home screen shows the boot log, the swipe hint, a 24-hour HH:mm clock and a lowercased
     * short date.
     */
    @Test fun startsToTheHomeScreenOverTheLog() {
        waitForText("sysreadout up")
        compose.onNodeWithText("swipe up for apps", substring = true).assertExists()
        waitForText("SYSREADOUT INDUSTRIES OPERATING SYSTEM")
        val now = java.time.LocalDateTime.now()
        compose.onNodeWithText(java.time.format.DateTimeFormatter.ofPattern("HH:mm").format(now)).assertExists()
        compose.onNodeWithText(java.time.format.DateTimeFormatter.ofPattern("EEE d MMM").format(now).lowercase()).assertExists()
    }

    // Robolectric's LauncherActivityInfo trims every label away, so the apps go by their package names.
    @Test fun drawerFiltersAndStartsApps() {
        // Swiping up from home opens the drawer.
        compose.onRoot().performTouchInput { swipeUp() }
        waitForText("org.maps")
        // Typing "m" in the search field must leave exactly one org.mail node.
        compose.onNode(hasSetTextAction()).performTextInput("m")
        compose.onAllNodesWithText("org.mail").assertCountEquals(1)
        // Clicking an app starts its component and sends the view model back to HOME.
        compose.onNodeWithText("org.maps").performClick()
        assertEquals(ComponentName("org.maps", "org.maps.Main"), shadowOf(app).nextStartedActivity.component)
        compose.waitForIdle()
        assertEquals(Screen.HOME, vm().screen)

        vm().screen = Screen.DRAWER
        compose.waitForIdle()
        // org.music resolves to no activity, so the start fails with a toast and the drawer stays
        // open.
        compose.onNodeWithText("org.music").performClick()
        assertEquals("can't open org.music", ShadowToast.getTextOfLatestToast())
        assertEquals(Screen.DRAWER, vm().screen)

        // With autoLaunch on, the search text that narrows the list to org.mail alone starts it
        // without a click. The setting is saved asynchronously, hence the wait.
        vm().update { it.copy(autoLaunch = true) }
        compose.waitUntil { vm().prefs.value.autoLaunch }
        compose.onNode(hasSetTextAction()).performTextInput("ail")
        compose.waitForIdle()
        assertEquals(ComponentName("org.mail", "org.mail.Main"), shadowOf(app).nextStartedActivity.component)
    }

    /**
     * Pins two apps from the drawer, moves and renames them on home, checks the saved order,
     * recreates the activity, and removes the renamed one.
     */
    @Test fun pinnedAppsAreEditedOnTheHomeScreenAndKept() {
        vm().screen = Screen.DRAWER
        waitForText("org.mail")
        for (pkg in listOf("org.mail", "org.maps")) {
            // A long press opens the item menu that holds the pin, move, rename and remove
            // actions.
            compose.onNodeWithText(pkg).performTouchInput { longClick() }
            compose.onNodeWithText("pin to home").performClick()
        }
        vm().screen = Screen.HOME
        waitForText("org.maps")
        compose.onNodeWithText("org.maps").performTouchInput { longClick() }
        // The pins were added as mail then maps, so moving maps up gives the order maps, mail.
        compose.onNodeWithText("move up").performClick()
        compose.onNodeWithText("org.mail").performTouchInput { longClick() }
        compose.onNodeWithText("rename").performClick()
        // The rename field opens holding the current name, which is replaced with "post".
        compose.onNode(hasSetTextAction() and hasText("org.mail")).performTextReplacement("post")
        compose.onNodeWithText("ok").performClick()
        // The rename is saved asynchronously, so the test waits for it to appear in prefs before
        // checking the order.
        compose.waitUntil { vm().prefs.value.renames.isNotEmpty() }
        // Pinned keys keep their package names after a rename. Only the shown label changes.
        assertEquals(listOf("org.maps", "org.mail"), vm().prefs.value.pinned.map { it.pkg })

        // After recreation the new activity must still show "post", so the rename has outlived the
        // old activity.
        compose.activityRule.scenario.recreate()
        waitForText("post")
        compose.onNodeWithText("post").performTouchInput { longClick() }
        compose.onNodeWithText("remove from home").performClick()
        // Removing "post" leaves only org.maps pinned.
        compose.waitUntil { vm().prefs.value.pinned.size == 1 }
        compose.onAllNodesWithText("post").assertCountEquals(0)
        compose.onNodeWithText("org.maps").assertExists()
    }

    /**
     * From both the drawer and settings, a MAIN intent delivered to the running activity must
     * return it to HOME.
     */
    @Test fun aNewIntentBringsTheHomeScreenBack() {
        for (screen in listOf(Screen.DRAWER, Screen.SETTINGS)) {
            vm().screen = screen
            compose.waitForIdle()
            compose.activityRule.scenario.onActivity {
                // onNewIntent is protected, so it is called through reflection on the live
                // activity.
                ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, Intent(Intent.ACTION_MAIN)))
            }
            compose.waitForIdle()
            assertEquals(Screen.HOME, vm().screen)
        }
    }

    @Test fun theDnsMonitorLeftOnIsStartedAgain() {
        // consent was given before
        ShadowVpnService.setPrepareResult(null)
        // The switch is saved as on, and the restore is run directly instead of waiting for it to
        // happen on start.
        runBlocking {
            vm().store.updateMonitor { it.copy(dnsVpn = true) }
            vm().restoreDnsMonitor()
        }
        // Drains every recorded service start and keeps the component class names, printing them
        // if the assertion fails.
        val started = generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()
        assertTrue(started.toString(), DnsVpnService::class.java.name in started)
    }
}

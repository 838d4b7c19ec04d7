/*
 * Drives three system-facing parts of the launcher through Robolectric shadows: the pin-shortcut
 * confirmation activity, the Bluetooth battery broadcast as seen by the log reader, and the
 * screen-off lock-screen snapshot. Each test builds system state through shadows, then fires an
 * intent or broadcast at the code. It then drains the main looper, polling against a five-second
 * wall-clock deadline where the result arrives later. LauncherViewModel reads the same
 * process-wide DataStore, so the settings are cleared before each test to keep one test's writes
 * out of the next.
 */
package com.galmeto.sysreadout

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.app.WallpaperManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.apps.PinShortcutActivity
import com.galmeto.sysreadout.data.LockMode
import com.galmeto.sysreadout.data.dataStore
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // The program's DataStore lives as long as the process.
    @Before fun emptySettings() = runBlocking<Unit> { app.dataStore.edit { it.clear() } }

    /**
     * Queued main-looper work, such as broadcast deliveries and what a dialog click posts, runs
     * only when this drains it, so tests call it before they read results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A pin request as the system hands it over; accepting it pins [info] as the system would. */
    private fun pinRequest(type: Int, info: ShortcutInfo?): Intent {
        // The request interface is hidden, so it is loaded by name and implemented with a dynamic
        // proxy instead of a real system object.
        val iface = Class.forName("android.content.pm.IPinItemRequest")
        // isValid answers true so the request counts as live, and getShortcutInfo hands back info,
        // which is null for the widget case. accept pins info, and every other method answers
        // null.
        val inner = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, method, _ ->
            when (method.name) {
                "isValid" -> true
                "getShortcutInfo" -> info
                "accept" -> {
                    // Adding info to the shadow LauncherApps is what makes the later shortcut
                    // query in the view model's repository return it.
                    shadowOf(app.getSystemService(LauncherApps::class.java)).addDynamicShortcut(info)
                    true
                }
                else -> null
            }
        }
        // PinItemRequest has no public constructor. Reflection passes the proxy and the type as a
        // primitive int so that the hidden constructor's signature matches.
        val request = ReflectionHelpers.callConstructor(
            LauncherApps.PinItemRequest::class.java, ClassParameter(iface, inner), ClassParameter(Int::class.javaPrimitiveType, type),
        )
        // The request rides under the extra and action that PinShortcutActivity reads when the
        // system asks it to confirm a shortcut.
        return Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)
    }

    /**
     * Follows one shortcut from the confirmation dialog, through the toast, into the drawer's
     * shortcut list, then checks that a widget request is refused.
     */
    @Test fun aConfirmedPinRequestReachesTheDrawer() {
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        // Without host permission, LauncherApps shortcut queries return nothing, and the drawer
        // would never list the pinned shortcut.
        launcherApps.setHasShortcutHostPermission(true)
        // a normal permission: a phone grants it at install
        shadowOf(app).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS)
        val info = ShortcutInfo.Builder(app, "chat-ada").setShortLabel("Ada").setIntent(Intent(Intent.ACTION_VIEW)).build()
        // the shortcut belongs to the app that asked, and is pinned once accepted
        ReflectionHelpers.setField(info, "mPackageName", "org.chat")
        ReflectionHelpers.callInstanceMethod<Unit>(info, "addFlags", ClassParameter(Int::class.javaPrimitiveType, 2))
        Robolectric.buildActivity(PinShortcutActivity::class.java, pinRequest(LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT, info)).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog text is compared whole, so any change to its wording or quoting breaks this
        // line.
        assertEquals("\"Ada\"\nfrom org.chat (org.chat)", shadowOf(dialog).message.toString())
        // The positive button calls accept on the proxy, and idle() then runs the work the click
        // queued, so the toast exists before it is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("\"Ada\" added to the drawer", ShadowToast.getTextOfLatestToast())

        // A fresh view model has its own repository, and refresh() fills its shortcuts flow later
        // rather than on return.
        val vm = LauncherViewModel(app)
        // Robolectric answers only shortcut queries that include dynamic ones, so the repository
        // asks for those too; the pinned flag still tells what the user accepted.
        vm.repo.includeAppShortcuts = true
        vm.repo.refresh()
        // Polls for up to five seconds of wall-clock time, draining the looper each turn, until
        // the shortcut list is no longer empty.
        val end = System.currentTimeMillis() + 5_000
        while (vm.repo.shortcuts.value.isEmpty() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        // Exactly one entry is expected: the shortcut labelled Ada, with its pinned flag set.
        assertEquals(listOf("Ada" to true), vm.repo.shortcuts.value.map { it.label to it.pinned })

        // A widget request carries no ShortcutInfo, so the proxy is given null. The activity must
        // answer with a toast instead of opening a dialog.
        Robolectric.buildActivity(PinShortcutActivity::class.java, pinRequest(LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET, null)).setup()
        assertEquals("sysreadout can only add shortcuts, not widgets", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Starts with a connected device whose battery is unknown, sends a valid level and then an
     * out-of-range one, and reads the bluetooth row after each.
     */
    @Test fun aBluetoothBatteryBroadcastSetsTheLevel() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // A level of -1 leaves the shadow device without a battery reading, so the first sample
        // shows only the device name.
        shadowOf(device).apply { setName("Buds"); setConnected(true); setBatteryLevel(-1) }
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The reader lists bonded devices of an enabled adapter, so both settings are needed for
        // Buds to appear at all.
        shadowOf(adapter).apply { setEnabled(true); setBondedDevices(setOf(device)) }
        val vm = LauncherViewModel(app)
        // sample takes row ids and returns one text per id, here a single "bluetooth" row.
        val reader = vm.engine.reader
        assertEquals(listOf("bluetooth Buds"), reader.sample(listOf("bluetooth")))
        // The first round sets 80. The second sends 140, which must leave 80 in place, so the same
        // assertion has to hold both times.
        for (level in listOf(80, 140)) {
            // The battery action and level extra are given as literal strings rather than through
            // SDK constants.
            app.sendBroadcast(Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", level))
            idle()
            // an out-of-range level is dropped and the last good one stays
            assertEquals(listOf("bluetooth Buds 80%"), reader.sample(listOf("bluetooth")))
        }
    }

    /**
     * With lock mode set to SNAPSHOT, a screen-off broadcast must make the app write a lock-screen
     * wallpaper as large as the physical display.
     */
    @Test fun screenOffRendersTheLogOntoTheLockScreen() {
        val vm = LauncherViewModel(app)
        // The write goes to DataStore, and the view model learns of it only through its prefs
        // flow, hence the polling on the next lines.
        runBlocking { vm.store.update { it.copy(lockMode = LockMode.SNAPSHOT) } }
        // One five-second deadline covers both the prefs wait and the wallpaper wait.
        val end = System.currentTimeMillis() + 5_000
        while (vm.prefs.value.lockMode != LockMode.SNAPSHOT && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // No lock wallpaper exists beforehand, so any bitmap found afterwards comes from the
        // screen-off broadcast.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        while (wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        val bitmap = wallpapers.getBitmap(WallpaperManager.FLAG_LOCK)!!
        // Display 0's mode gives the physical pixel size, and the bitmap must match its width and
        // height exactly.
        val mode = app.getSystemService(android.hardware.display.DisplayManager::class.java).getDisplay(0).mode
        assertEquals(mode.physicalWidth to mode.physicalHeight, bitmap.width to bitmap.height)
        // Taking the snapshot must leave the stored lock mode at SNAPSHOT.
        assertTrue(runBlocking { vm.store.launcherPrefs.first() }.lockMode == LockMode.SNAPSHOT)
    }
}

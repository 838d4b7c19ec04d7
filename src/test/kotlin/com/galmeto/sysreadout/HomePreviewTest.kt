/*
 * Checks that HomePreview overlays only the fields it sets onto LauncherPrefs and MonitorPrefs,
 * and returns the input untouched when it sets none. Pinned entries are given as labels and
 * resolved against the app list, with labels that match no app dropped. Of two "Mail" entries, the
 * one with user 0 is chosen, although the user-10 entry comes first in the list.
 */
package com.galmeto.sysreadout

import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.MonitorPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePreviewTest {
    private val mail = AppKey("org.mail", "org.mail.Main", 0)
    private val workMail = AppKey("org.mail", "org.mail.Main", 10)
    private val maps = AppKey("org.maps", "org.maps.Main", 0)
    /**
     * The user-10 "Mail" entry is listed first, so picking the user-0 key shows that resolution
     * does not simply take the first label match.
     */
    private val apps = listOf(AppEntry(workMail, "Mail", true), AppEntry(mail, "Mail", false), AppEntry(maps, "Maps", false))

    @Test fun overlaysOnlyTheSetFields() {
        val prefs = LauncherPrefs(pinned = listOf(maps), showDate = false)
        // An empty preview must return the very same instance, not an equal copy.
        assertSame(prefs, HomePreview().applyPrefs(prefs, apps))
        // "Nothing" matches no app and disappears, while "Mail" and "Maps" become the user-0 keys
        // in the given order.
        val preview = HomePreview(pinned = listOf("Mail", "Nothing", "Maps"), style = EntryStyle.SOLID, showClock = false, shizuku = true)
        assertEquals(
            prefs.copy(pinned = listOf(mail, maps), entryStyle = EntryStyle.SOLID, showClock = false),
            preview.applyPrefs(prefs, apps),
        )
        assertEquals(MonitorPrefs(shizuku = true), preview.applyMonitor(MonitorPrefs()))
    }
}

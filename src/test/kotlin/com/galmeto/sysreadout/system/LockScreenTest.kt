/*
 * Renders lock-screen bitmaps with LockScreen.render from one fixed LogFrame under two theme and
 * layout pairs. Each bitmap must match the default display's physical pixel size. This covers the
 * CRT effects with the classic layout and a bold sans log font with the feed layout.
 */
package com.galmeto.sysreadout.system

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.test.core.app.ApplicationProvider
import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.log.FeedLine
import com.galmeto.sysreadout.log.LogFrame
import com.galmeto.sysreadout.log.LogTable
import com.galmeto.sysreadout.log.StreamLine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every section of the frame has content, so both layouts draw a banner, a pinned line, a
     * table, the stream and the feed.
     */
    private val frame = LogFrame(
        banner = listOf("SYSREADOUT", "- pixel -"),
        pinned = listOf("battery 80%"),
        tables = listOf(LogTable("connections", "remote state", listOf("1.1.1.1:443 est"), emptyList())),
        stream = listOf(StreamLine(1L, "net wifi", 1L)),
        feed = listOf(FeedLine(2L, "dns example.org", 2L)),
    )

    @Test fun rendersBothLayoutsAtTheDisplaysSize() {
        val mode = context.getSystemService(DisplayManager::class.java).getDisplay(Display.DEFAULT_DISPLAY).mode
        // Every CRT effect is set to 1f, so glow, scanlines, curvature and vignette all take part
        // in the render.
        val curved = Theme.DEFAULT.copy(crt = Crt(glow = 1f, scanlines = 1f, curvature = 1f, vignette = 1f))
        val bold = Theme.DEFAULT.with(StyleElement.LOG, Theme.DEFAULT.log.copy(bold = true, font = "system-sans"))
        // Each theme is paired with a different layout, so the effects and the changed font are
        // each exercised once.
        for ((theme, layout) in listOf(curved to LogLayout.CLASSIC, bold to LogLayout.FEED)) {
            val bmp = LockScreen.render(context, frame, theme, LauncherPrefs(logLayout = layout))
            // The expected size is the display mode's physical width and height, not a window
            // size.
            assertEquals(mode.physicalWidth, bmp.width)
            assertEquals(mode.physicalHeight, bmp.height)
        }
    }
}

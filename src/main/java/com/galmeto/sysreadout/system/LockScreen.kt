/*
 * Renders a full-resolution bitmap of the screen in layers. The banner goes down first, then the
 * log, then the scanline and vignette overlays, and last an optional mesh warp of the finished
 * image. A single `y` baseline cursor is shared by the banner loop and the local `line` helper.
 * Because of that cursor, drawing order alone sets each row's vertical position. `renderPaint`
 * turns each theme `TextSpec` into a `Paint`, and both the banner and the log use it.
 */
package com.galmeto.sysreadout.system

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.core.content.res.ResourcesCompat
import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.log.LogFrame
import com.galmeto.sysreadout.ui.Fonts
import kotlin.math.max

/**
 * Renders the lock screen into a bitmap at the display's physical resolution:
 * the banner lines first, then the log (the feed, or pinned lines and tables
 * plus the tail of the stream) in the active theme. Uses the theme's fonts and
 * its CRT treatment: glow, scanlines, vignette and curvature.
 */
object LockScreen {
    @JvmStatic
    fun render(
        context: Context,
        frame: LogFrame,
        theme: Theme,
        prefs: LauncherPrefs,
    ): Bitmap {
        // Takes the default display mode's physical pixels rather than the window size, so the
        // bitmap covers the whole panel.
        val displayManager = context.getSystemService(DisplayManager::class.java)
        val mode = displayManager.getDisplay(Display.DEFAULT_DISPLAY).mode
        val w = mode.physicalWidth
        val h = mode.physicalHeight

        val metrics = context.resources.displayMetrics
        // Spec sizes are multiplied by density times font scale, as sp units would be; with
        // density 3 and scale 1, size 14 gives 42px.
        val sp = metrics.density * context.resources.configuration.fontScale
        val margin = 12f * metrics.density

        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(theme.background.toInt())

        var y = 56f * metrics.density

        // Banner first, its size drives how much room the feed gets below.
        val bannerPaint = renderPaint(context, sp, theme.crt, theme.banner)
        for (bannerLine in frame.banner) {
            val text = theme.banner.case.apply(bannerLine)
            val textWidth = bannerPaint.measureText(text)
            val x = when (prefs.bannerAlign) {
                HAlign.LEFT -> margin
                HAlign.CENTER -> (w - textWidth) / 2f
                HAlign.RIGHT -> w - margin - textWidth
            }
            // `drawText` places text by its baseline, so the cursor advances before each line is
            // drawn.
            y += bannerPaint.fontSpacing
            canvas.drawText(text, x, y, bannerPaint)
        }
        if (frame.banner.isNotEmpty()) y += 10f * metrics.density

        val logPaint = renderPaint(context, sp, theme.crt, theme.log)
        // This alpha is set after `renderPaint`, so it replaces the spec colour's alpha with 140
        // of 255, about 55% opacity.
        val dimLogPaint = renderPaint(context, sp, theme.crt, theme.log).apply { alpha = 140 }
        // Size 12 at sp 3 gives a 45px step between log lines.
        val lineHeight = theme.log.size * sp * 1.25f

        /** Draws one log line below the previous one. */
        fun line(text: String, paint: Paint) {
            y += lineHeight
            canvas.drawText(theme.log.case.apply(text), margin, y, paint)
        }

        if (prefs.logLayout == LogLayout.FEED) {
            // Feed mode: as many feed items as fit above the bottom slack of
            // four margins.
            val maxLines = (((h - 4 * margin) - y) / lineHeight).toInt().coerceAtLeast(0)
            // The first `maxLines` entries are kept, then only that slice is reversed when
            // newest-at-top is off.
            val feedLines = frame.feed.take(maxLines)
                .let { if (!prefs.feedNewestAtTop) it.asReversed() else it }
            for (entry in feedLines) line(entry.text, logPaint)
        } else {
            // Pinned lines, then each table with its title rule, header and rows.
            for (pin in frame.pinned) line(pin, logPaint)
            for (table in frame.tables) {
                // The trailing dashes run past the canvas width and are clipped there.
                line("── ${table.title} ${"─".repeat(60)}", dimLogPaint)
                if (table.header.isNotEmpty()) line(table.header, dimLogPaint)
                for (row in table.rows) line(row, logPaint)
            }

            // Only CLASSIC adds the stream; any other non-FEED layout stops after pinned lines and
            // tables.
            if (prefs.logLayout == LogLayout.CLASSIC && prefs.showStream && frame.stream.isNotEmpty()) {
                line("─".repeat(80), dimLogPaint)
                // This is recomputed after the tables and separator, so the stream gets only the
                // remaining room, and `takeLast` keeps its tail.
                val maxLines = (((h - 4 * margin) - y) / lineHeight).toInt().coerceAtLeast(0)
                for (entry in frame.stream.takeLast(maxLines)) line(entry.text, logPaint)
            }
        }

        // Scanlines + vignette from the theme's CRT settings.
        val scan = theme.crt.scanlines
        if (scan > 0f) {
            val scaledGap = 3f * metrics.density
            val paint = Paint()
            paint.color = Color.BLACK
            paint.alpha = (115f * scan).toInt()
            // With density 3 the lines are 9px apart and 4.5px thick, so dark and clear bands are
            // equal.
            paint.strokeWidth = scaledGap / 2f
            var ly = 0f
            val vh = h.toFloat()
            val vw = w.toFloat()
            while (ly < vh) {
                canvas.drawLine(0f, ly, vw, ly, paint)
                ly += scaledGap
            }
        }
        val vig = theme.crt.vignette
        if (vig > 0f) {
            val paint = Paint()
            val vw = w.toFloat()
            val vh = h.toFloat()
            // Transparent out to 45% of the radius, then fading to black at alpha 190 × vignette;
            // CLAMP holds that edge colour beyond the radius.
            paint.shader = RadialGradient(
                vw / 2f, vh / 2f,
                0.75f * max(w, h),
                intArrayOf(0, 0, Color.argb((190f * vig).toInt(), 0, 0, 0)),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP,
            )
            canvas.drawRect(0f, 0f, vw, vh, paint)
        }

        val curvature = theme.crt.curvature
        if (curvature <= 0f) return bmp
        val cols = 24
        val rows = 48
        val k = curvature * 0.6f
        // 25 × 49 vertices with two floats each gives 2450 entries.
        val verts = FloatArray(2 * (cols + 1) * (rows + 1))
        var idx = 0
        for (row in 0..rows) {
            for (col in 0..cols) {
                val x = col.toFloat() / cols - 0.5f
                val yy = row.toFloat() / rows - 0.5f
                // With k 0.6, the centre scales by 1.15 and the corners by 1.15 / 1.3 ≈ 0.885.
                // Edge midpoints get 1.15 / 1.15 = 1, so they stay fixed while the centre bulges.
                val scale = (1f + 0.25f * k) / (1f + k * (x * x + yy * yy))
                verts[idx++] = (x * scale + 0.5f) * w
                verts[idx++] = (yy * scale + 0.5f) * h
            }
        }
        val curved = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(curved).apply {
            // Fills the areas that the pulled-in corners leave uncovered.
            drawColor(theme.background.toInt())
            drawBitmapMesh(bmp, cols, rows, verts, 0, null, 0, null)
        }
        // The unwarped bitmap is not returned, so it is freed here.
        bmp.recycle()
        return curved
    }

    private fun renderPaint(context: Context, sp: Float, crt: Crt, spec: TextSpec): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Name lookup order: "system-sans" maps to the default face, then a bundled resource
            // (its bold file when requested and present), then a user font file that exists. A
            // failed load or no match falls back to MONOSPACE.
            val face = Fonts.files[spec.font]
            val boldRes = face?.second
            var typeface = when {
                spec.font == "system-sans" -> Typeface.DEFAULT
                face != null -> {
                    val useBold = spec.bold && boldRes != null
                    ResourcesCompat.getFont(context, if (useBold) boldRes else face.first)
                }
                else -> Fonts.userFile(context, spec.font)?.takeIf { it.exists() }?.let {
                    runCatching { Typeface.createFromFile(it) }.getOrNull()
                }
            } ?: Typeface.MONOSPACE
            // Fonts without a bold file get a synthetic bold.
            if (spec.bold && boldRes == null) typeface = Typeface.create(typeface, Typeface.BOLD)
            this.typeface = typeface
            textSize = spec.size * sp
            letterSpacing = spec.spacing
            color = spec.color.toInt()
            if (crt.glow > 0f) {
                // Zero-offset shadow in the text colour acts as a halo; 42px text with glow 0.5
                // gets a 12.6px radius.
                setShadowLayer(0.6f * textSize * crt.glow, 0f, 0f, color)
            }
        }
}

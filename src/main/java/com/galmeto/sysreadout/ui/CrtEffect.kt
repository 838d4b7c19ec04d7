package com.galmeto.sysreadout.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.geometry.Rect
import com.galmeto.sysreadout.data.Crt
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * The theme's CRT treatment, drawn over the content: colour fringes, a phosphor glow, scanlines,
 * a vignette, the dark corners of a curved tube, flicker and grain. Each strength runs 0..1.
 */
@Composable
fun crt(pipeline: Crt): Modifier {
    if (pipeline == Crt()) return Modifier
    // one clock drives flicker and grain, and only while one of them is on: a still picture is
    // not redrawn every frame
    val clock = if (pipeline.flicker > 0f || pipeline.grain > 0f) {
        rememberInfiniteTransition(label = "crt").animateFloat(
            0f, 1000f, infiniteRepeatable(tween(1_000_000, easing = LinearEasing), RepeatMode.Restart), label = "crt time",
        )
    } else null
    return Modifier.drawWithContent {
        val time = clock?.value ?: 0f
        if (pipeline.fringe > 0f) fringe(pipeline.fringe) else drawContent()
        if (pipeline.glow > 0f) {
            drawRect(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.10f * pipeline.glow), Color.Transparent), radius = max(size.width, size.height)))
        }
        if (pipeline.scanlines > 0f) {
            val gap = 3f * density
            var y = 0f
            while (y < size.height) {
                drawLine(Color.Black.copy(alpha = 0.45f * pipeline.scanlines), Offset(0f, y), Offset(size.width, y), gap / 2f)
                y += gap
            }
        }
        if (pipeline.vignette > 0f) {
            drawRect(Brush.radialGradient(
                0f to Color.Transparent, 0.55f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.75f * pipeline.vignette),
                radius = 0.75f * max(size.width, size.height),
            ))
        }
        if (pipeline.curvature > 0f) {
            // the glass bulges, so its edge is a rounded rectangle with black outside it
            val r = 0.12f * pipeline.curvature * size.minDimension
            val tube = Path().apply {
                fillType = PathFillType.EvenOdd
                addRect(Rect(Offset.Zero, size))
                addRoundRect(RoundRect(Rect(Offset.Zero, size), CornerRadius(r, r)))
            }
            drawPath(tube, Color.Black)
        }
        if (pipeline.flicker > 0f) {
            // two incommensurate waves, so the flicker never settles into a visible beat
            val wave = (sin(time * 47f) * sin(time * 13f) + 1f) / 2f
            drawRect(Color.Black.copy(alpha = 0.10f * pipeline.flicker * wave))
        }
        if (pipeline.grain > 0f) {
            val random = Random((time * 60).toInt())
            repeat((size.width * size.height / 900f * pipeline.grain).toInt().coerceAtMost(4000)) {
                val bright = random.nextBoolean()
                drawRect(
                    (if (bright) Color.White else Color.Black).copy(alpha = 0.12f * pipeline.grain),
                    Offset(random.nextFloat() * size.width, random.nextFloat() * size.height),
                    androidx.compose.ui.geometry.Size(1.5f, 1.5f),
                )
            }
        }
    }
}

// Red and blue copies pulled apart sideways, as a tube's misaligned guns draw them.
private fun ContentDrawScope.fringe(strength: Float) {
    val shift = 2f * density * strength
    for ((dx, tint) in listOf(-shift to Color.Red, shift to Color.Blue)) {
        drawIntoCanvas { canvas ->
            canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { colorFilter = ColorFilter.tint(tint, BlendMode.Modulate); alpha = 0.5f })
            translate(left = dx) { this@fringe.drawContent() }
            canvas.restore()
        }
    }
    drawContent()
}

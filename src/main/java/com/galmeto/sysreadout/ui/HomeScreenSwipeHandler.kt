/*
 * Turns a vertical drag into one swipe callback: deltas are summed per drag and only checked when
 * the drag ends.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.math.abs

class HomeScreenSwipeHandler(
    private val onSwipe: (Int) -> Unit,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerScope: PointerInputScope) {
        var accumulated = Offset.Zero
        // 72dp of travel counts as a swipe
        val threshold = 72 * pointerScope.density
        pointerScope.detectDragGestures(
            onDragStart = { accumulated = Offset.Zero },
            onDragEnd = {
                if (abs(accumulated.y) > threshold) onSwipe(if (accumulated.y < 0) -1 else 1)
            },
            onDrag = { _, dragAmount -> accumulated += dragAmount },
        )
    }
}

/*
 * Reads the screen position of the root view behind the current LocalView into a per-thread
 * scratch array and returns it as an Offset.
 */
package dev.chrisbanes.haze

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

internal val tmpArray: ThreadLocal<IntArray> = ThreadLocal()

internal fun CompositionLocalConsumerModifierNode.calculateWindowOffset(): Offset {
    // Lazily creates one two-element array per thread, so repeated calls allocate nothing.
    val array = tmpArray.get() ?: IntArray(2).also { tmpArray.set(it) }
    currentValueOf(LocalView).rootView.getLocationOnScreen(array)
    return Offset(array[0].toFloat(), array[1].toFloat())
}

package dev.chrisbanes.haze

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.unit.IntSize

internal class HazeNode :
    Modifier.Node(),
    CompositionLocalConsumerModifierNode,
    GlobalPositionAwareModifierNode,
    LayoutAwareModifierNode,
    DrawModifierNode {
    /**
     * The shared [HazeState] which this node is attached to.
     */
    lateinit var state: HazeState

    /**
     * Automatic invalidation on modifier updates is disabled.
     */
    override val shouldAutoInvalidate: Boolean get() = false

    /**
     * Release the shared layer back to the graphics context and clear it, so that the next draw by
     * any node attached to this state creates a new layer.
     */
    override fun onDetach() {
        state.contentLayer?.let { layer ->
            currentValueOf(LocalGraphicsContext).releaseGraphicsLayer(layer)
        }
        state.contentLayer = null
    }

    /**
     * Screen position is the window-relative origin plus the window's own screen offset. For
     * example, (10, 20) in a window at (0, 48) gives (10, 68).
     */
    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        state.positionOnScreen = coordinates.localToWindow(Offset.Zero) +
            calculateWindowOffset()
    }

    /**
     * Reading positionOnScreen without read observation keeps this check from subscribing to the
     * state it is about to write.
     */
    override fun onPlaced(coordinates: LayoutCoordinates) {
        // Once the Composable is placed, record its position if none has been recorded yet.
        Snapshot.withoutReadObservation {
            if (state.positionOnScreen.isUnspecified) {
                state.positionOnScreen = coordinates.localToWindow(Offset.Zero) +
                    calculateWindowOffset()
            }
        }
    }

    /**
     * contentDrawing stays true only while the content is being drawn into or through the shared
     * layer.
     */
    override fun ContentDrawScope.draw() {
        state.contentDrawing = true
        // When graphics layers can't be used, content is drawn straight into this scope and no
        // shared layer is created.
        if (canUseGraphicLayers(this)) {
            val graphicsContext = currentValueOf(LocalGraphicsContext)

            // Reuse the content layer unless it has been released, otherwise create a new one
            val contentLayer = state.contentLayer
                ?.takeUnless { it.isReleased }
                ?: graphicsContext.createGraphicsLayer().also {
                    state.contentLayer = it
                }

            // The layer size truncates to whole pixels, so 100.7 x 50.2 is recorded as 100 x 50.
            contentLayer.record(size = IntSize(size.width.toInt(), size.height.toInt())) {
                // Draw all content here, which will be recorded to the shared content layer
                this@draw.drawContent()
            }

            // Now draw the resulting layer to the layer being drawn into
            drawLayer(contentLayer)
        } else {
            drawContent()
        }
        state.contentDrawing = false
    }
}

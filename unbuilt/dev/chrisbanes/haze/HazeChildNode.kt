/*
 * Resolves a child node's blur settings: the radius falls back from the node's own value to its
 * style, then the composition-local style; tints fall back from style to composition-local style;
 * the resolved radius chooses the input scale.
 */
package dev.chrisbanes.haze

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

private val renderEffectCache by lazy { HazeRenderEffectCache() }

internal fun HazeChildNode.calculateInputScaleFactor(
    resolvedBlurRadius: Dp = resolveBlurRadius(),
): Float {
    return when (inputScale) {
        HazeInputScale.None -> 1f
        HazeInputScale.Auto -> {
            // Auto at 10.dp gives 0.3334f, about a third of the input size; at 5.dp it gives 1f.
            if (resolvedBlurRadius >= 7.dp) 0.3334f else 1f
        }
    }
}

internal fun HazeChildNode.resolveBlurRadius(): Dp {
    return blurRadius.takeIf { it.isSpecified }
        ?: style.blurRadius.takeIf { it.isSpecified }
        ?: compositionLocalStyle.blurRadius
}

internal fun HazeChildNode.resolveTints(): List<HazeTint> {
    return style.tints.takeIf { it.isNotEmpty() }
        ?: compositionLocalStyle.tints.takeIf { it.isNotEmpty() }
        ?: emptyList()
}

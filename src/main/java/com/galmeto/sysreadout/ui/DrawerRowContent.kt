/*
 * Composable wrappers keep their inputs as fields and render through invoke. DrawerRowContent
 * draws an accent-coloured prompt beside a Box that layers a faded placeholder under the caller's
 * row while the query is empty. HomeContent ignores its animation scope and renders HomeScreen.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.StyleElement

import dev.chrisbanes.haze.HazeState

class DrawerRowContent(
    val query: MutableState<String>,
    val styled: Styled,
) {
    @Composable
    operator fun invoke(row: @Composable () -> Unit) {
        val style = styled.drawer
        val accent = styled.accent

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("> ", style = style, color = accent)
            Box(contentAlignment = Alignment.TopStart) {
                // Shown only while the query is empty; because it is composed before row(), it
                // sits beneath whatever row() draws in the same Box.
                if (query.value.isEmpty()) {
                    val placeholder = styled.text(StyleElement.DRAWER, "search")
                    // The 0.45 alpha dims the drawer style's own colour rather than the accent.
                    Text(
                        text = placeholder,
                        style = style,
                        color = style.color.copy(alpha = 0.45f),
                    )
                }
                row()
            }
        }
    }
}

class HomeContent(
    val viewModel: LauncherViewModel,
    val haze: HazeState,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        HomeScreen(viewModel, haze)
    }
}

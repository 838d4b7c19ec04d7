/*
 * Lays out the home screen's entries in a column, showing only as many as fit the available
 * height, or a styled hint when there are none. The fitted count is also pushed to the view model
 * through a launched effect, and each row's backing and ink come from the current prefs' entry
 * style.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.StyleElement

import dev.chrisbanes.haze.HazeState

class HomeScreenEntriesContent(
    private val rowHeight: Dp,
    private val vm: LauncherViewModel,
    private val horizontal: Alignment.Horizontal,
    private val entries: List<AppEntry>,
    private val styled: Styled,
    private val haze: HazeState,
    private val prefsState: MutableState<LauncherPrefs>,
) {
    @Composable operator fun invoke(scope: BoxWithConstraintsScope) {
        val prefs by prefsState
        // How many rows fit in the available height, at least one
        val capacity = ((scope.maxHeight + EntryGap) / rowHeight).toInt().coerceAtLeast(1)
        // Keyed on capacity, so the effect relaunches and updates the view model only when the
        // fitted count changes.
        LaunchedEffect(capacity, remember(vm, capacity) { HomeScreenCapacityEffect(vm, capacity) })

        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(EntryGap),
            horizontalAlignment = horizontal,
        ) {
            if (entries.isEmpty()) {
                Text(
                    styled.text(StyleElement.DATE, "swipe up for apps \u00b7 long-press one to pin it"),
                    Modifier
                        .backing(prefs.entryStyle, haze, styled, styled.date.color)
                        .padding(EntryPadH, EntryPadV),
                    styled.ink(prefs.entryStyle, styled.date.color),
                    style = styled.date,
                )
            }
            // Entries past capacity are not drawn, and each row gets its index in the list.
            entries.take(capacity).forEachIndexed { i, e -> HomeEntry(vm, e, i, haze, styled) }
        }
    }
}

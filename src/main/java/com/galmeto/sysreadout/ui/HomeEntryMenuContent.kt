/*
 * Builds the menu items for one home entry; rename toggles the shared menu and renaming flags,
 * while the other four share one action class told apart by a numeric code.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry

class HomeEntryMenuContent(
    private val vm: LauncherViewModel,
    private val entry: AppEntry,
    private val menu: MutableState<Boolean>,
    private val renaming: MutableState<Boolean>,
) {
    @Composable operator fun invoke(scope: ColumnScope) {
        // Unkeyed remember keeps the first action built, so menu or renaming states passed in
        // later are not picked up.
        MenuItem("rename", remember { RenameMenuAction(menu, renaming) })
        MenuItem("move up", remember(vm, entry) { EntryMenuAction(vm, entry, menu, 4) })
        MenuItem("move down", remember(vm, entry) { EntryMenuAction(vm, entry, menu, 5) })
        MenuItem("remove from home", remember(vm, entry) { EntryMenuAction(vm, entry, menu, 6) })
        MenuItem("app info", remember(vm, entry) { EntryMenuAction(vm, entry, menu, 7) })
    }
}

/*
 * Shows the app drawer. The visible apps, under their renamed labels, are joined with the pinned
 * shortcuts, filtered by the typed query, and listed under a search field that shows a ghost
 * completion of the first match. Opening an item returns to HOME and clears the query on success,
 * or shows a toast on failure. The field is focused after the first frame, and a search is handed
 * to auto-launch only when every match is an app. A long press on a row opens a menu that edits
 * prefs through vm.update.
 */
package com.galmeto.sysreadout.ui

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.Screen
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.apps.ShortcutEntry
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.update
import kotlinx.coroutines.android.awaitFrame

/** The app drawer: a search field over the apps and the pinned shortcuts; hidden apps stay out. */
@Composable
fun Drawer(vm: LauncherViewModel) {
    val styled = LocalStyled.current
    val context = LocalContext.current
    // Kept as a State object rather than delegated, because drawerAutoFocus and drawerAutoLaunch
    // receive it and read its value themselves.
    val prefs = vm.prefs.collectAsState()
    val apps by vm.apps.collectAsState()
    val shortcuts by vm.repo.shortcuts.collectAsState()
    val query = remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // Recomputed when hidden or renames change as well as the lists. Labels are replaced with
    // vm.label, so search and display both use the renamed name. Shortcuts are not filtered by
    // hidden.
    val items: List<Any> = remember(apps, shortcuts, prefs.value.hidden, prefs.value.renames) {
        apps.filter { it.key !in prefs.value.hidden }.map { it.copy(label = vm.label(it)) } + shortcuts
    }
    // Each item is searched by its label alone, and the search reruns whenever the query or the
    // item list changes.
    val found = remember(query.value, items) { Search.find(items, query.value, null) { Searchable(label(it), null, emptyList()) } }
    // Anything that is not an AppEntry is treated as a ShortcutEntry. Success clears the query and
    // leaves for HOME; failure stays here and shows a toast.
    val open: (Any) -> Unit = { item ->
        val started = when (item) {
            is AppEntry -> vm.launch(item.key)
            else -> vm.launchShortcut(item as ShortcutEntry)
        }
        if (started) {
            query.value = ""
            vm.screen = Screen.HOME
        } else Toast.makeText(context, "can't open ${label(item)}", Toast.LENGTH_SHORT).show()
    }
    // Keyed on Unit, so it runs once each time the drawer enters composition.
    LaunchedEffect(Unit) {
        // the field exists only after the first frame
        awaitFrame()
        drawerAutoFocus(prefs, focus)
    }
    // Runs again whenever the results change. For example, two apps plus one shortcut fail the
    // size check, so nothing is passed on.
    LaunchedEffect(found) {
        // auto-launch looks at apps alone: a lone shortcut match is not started behind the user's back
        found.items.filterIsInstance<AppEntry>().takeIf { it.size == found.items.size }?.drawerAutoLaunch(query.value, open, prefs)
    }
    val first = found.items.firstOrNull()?.let { label(it) }
    // Empty when nothing matches, so no ghost text is drawn.
    val ghost = first?.let { Search.completion(it, query.value) }.orEmpty()
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(EntryPadH)) {
        val searchRow = remember(query, styled) { DrawerRowContent(query, styled) }
        searchRow {
            BasicTextField(
                query.value, { query.value = it },
                Modifier.fillMaxWidth().focusRequester(focus),
                textStyle = styled.drawer,
                singleLine = true,
                cursorBrush = SolidColor(styled.accent),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { found.items.firstOrNull()?.let { open(it) } }),
                // the rest of the first match, in its own case and accents, after what was typed
                visualTransformation = GhostCompletion(ghost, first?.take(query.value.length).orEmpty(), styled.drawer.color.copy(alpha = 0.45f)),
            )
        }
        val list = found.items.filterNotNull()
        // The prefixes keep an app key and a shortcut key with the same text from sharing one
        // LazyColumn key.
        val keyOf = DrawerItemKey({ item: Any -> if (item is AppEntry) "a:" + item.key.encode() else "s:" + (item as ShortcutEntry).key }, list)
        LazyColumn(Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // Falls back to the row index when keyOf yields null.
            items(list.size, key = { keyOf(it) ?: it }) { i ->
                DrawerRow(vm, list[i], styled, open)
            }
        }
    }
}

/**
 * Returns an empty string for null or any other type, so such items match nothing by label.
 */
private fun label(item: Any?): String = when (item) {
    is AppEntry -> item.label
    is ShortcutEntry -> item.label
    else -> ""
}

/** One result: a tap opens it, a long press offers what can be done with it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DrawerRow(vm: LauncherViewModel, item: Any, styled: Styled, open: (Any) -> Unit) {
    val menu = remember { mutableStateOf(false) }
    val renaming = remember { mutableStateOf(false) }
    // A row that is not an AppEntry is read as a ShortcutEntry.
    val work = (item as? AppEntry)?.isWork ?: (item as ShortcutEntry).isWork
    Box {
        Text(
            styled.text(StyleElement.DRAWER, label(item)) + if (work) " [w]" else "",
            Modifier.fillMaxWidth().combinedClickable(onLongClick = { menu.value = true }, onClick = { open(item) }).padding(vertical = 8.dp),
            style = styled.drawer,
        )
        DropdownMenu(menu.value, { menu.value = false }) {
            if (item is AppEntry) {
                // Read only to choose the menu text. The update below checks p again, so the
                // toggle acts on the newest prefs.
                val pinned = item.key in vm.prefs.value.pinned
                MenuItem(if (pinned) "unpin from home" else "pin to home") {
                    menu.value = false
                    vm.update { p -> p.copy(pinned = if (item.key in p.pinned) p.pinned - item.key else p.pinned + item.key) }
                }
                MenuItem("rename", RenameMenuAction(menu, renaming))
                MenuItem("hide") {
                    menu.value = false
                    // Hiding also unpins, so a hidden app does not stay on the home screen.
                    vm.update { p -> p.copy(hidden = p.hidden + item.key, pinned = p.pinned - item.key) }
                }
                // Kind 7 falls into EntryMenuAction's else branch, which opens the system's app
                // details.
                MenuItem("app info", EntryMenuAction(vm, item, menu, 7))
            } else {
                val shortcut = item as ShortcutEntry
                MenuItem("remove") {
                    menu.value = false
                    // If vm.user finds no profile for the shortcut, the menu closes and nothing is
                    // removed.
                    vm.user(shortcut.user)?.let { vm.repo.remove(shortcut, it) }
                }
            }
        }
    }
    // Only apps can be renamed. Saving stores the name through vm.rename and closes the dialog;
    // cancelling just closes it.
    if (item is AppEntry) RenameDialog(renaming.value, item.key, item.label, { name ->
        vm.rename(item.key, name)
        renaming.value = false
    }, { renaming.value = false })
}

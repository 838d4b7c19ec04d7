/*
 * Shows two Compose alert dialogs: one picks an app from a searchable list, the other edits a
 * custom name. Each returns early when its visible flag is false, so callers keep it in
 * composition and toggle that flag. Results leave only through the callbacks. The search text and
 * the edited name are held in remembered local state, not by the caller.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.AppKey

@Composable
fun ChooseAppDialog(
    visible: Boolean,
    apps: List<AppEntry>,
    onPick: (AppEntry) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before any remember call drops the query while hidden, so reopening the dialog
    // starts with an empty search.
    if (!visible) return
    val c = llColors
    var query by remember { mutableStateOf("") }
    // Recomputed only when query or apps change; a blank query such as "  " shows the whole list
    // unfiltered.
    val filtered = remember(query, apps) {
        if (query.isBlank()) apps
        else apps.filter {
            // Matching is a case-insensitive substring test on either field, so "cam" matches a
            // label "Camera" or a package name containing "cam".
            it.label.contains(query, ignoreCase = true) ||
                it.packageName.contains(query, ignoreCase = true)
        }
    }
    // There is no confirm button because tapping a row calls onPick directly; "none" calls onReset
    // instead.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onReset, colors = btnColors()) { Text("none") } },
        title = { Text("choose app") },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text("search") },
                    singleLine = true,
                    colors = tfColors(),
                    textStyle = TextStyle(color = c.text, fontFamily = Mono, fontSize = 13.sp),
                    modifier = Modifier.fillMaxWidth()
                )
                LazyColumn(Modifier.height(360.dp)) {
                    // Package names are the item keys, so they must be unique within apps.
                    items(filtered, key = { it.packageName }) { app ->
                        Text(
                            app.label,
                            color = c.text2,
                            fontFamily = Mono,
                            fontSize = 13.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPick(app) }
                                .padding(vertical = 10.dp)
                        )
                    }
                }
            }
        },
        containerColor = c.bg,
        textContentColor = c.text2
    )
}

@Composable
fun RenameDialog(
    visible: Boolean,
    id: AppKey?,
    current: String,
    onCommit: (String) -> Unit,
    onDismiss: () -> Unit
) {
    if (!visible) return
    // Keyed by id, so the field is seeded from current when the dialog opens or id changes; a
    // later change to current alone does not overwrite typed text.
    val valueState = remember(id) { mutableStateOf(current) }
    var value by valueState
    // The ok handler is remembered per onCommit and is given the State holder itself, not the
    // string, so the remembered handler does not hold a stale copy of the text.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(remember(onCommit) { RenameDialogConfirm(onCommit, valueState, 0) }, colors = btnColors()) { Text("ok") } },
        // an empty name drops the custom label
        dismissButton = { TextButton({ onCommit("") }, colors = btnColors()) { Text("reset") } },
        title = { Text("rename") },
        text = {
            OutlinedTextField(
                value = value,
                onValueChange = { value = it },
                singleLine = true,
                colors = tfColors(),
                textStyle = TextStyle(color = llColors.text, fontFamily = Mono, fontSize = 13.sp)
            )
        },
        containerColor = llColors.bg,
        textContentColor = llColors.text2
    )
}

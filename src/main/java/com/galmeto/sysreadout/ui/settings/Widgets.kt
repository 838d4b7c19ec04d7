/*
 * Provides the row-level controls that the settings pages are built from. Toggle, Cycle, Value and
 * Link all go through Line, which lays out a title, an optional subtitle and an optional
 * accent-coloured value. The caller's modifier decides whether a row toggles, cycles, opens
 * something or does nothing. Stepper and Strength are built on Arrow, and the two dialogs pair
 * DialogButton with the pages' label lambdas. No control stores a setting: changes leave through
 * callbacks, and each dialog edits a MutableState held by the caller (EditDialog) or by the dialog
 * itself (ColorDialog).
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.galmeto.sysreadout.data.Presets
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.ui.Palette
import com.galmeto.sysreadout.ui.Type
import com.galmeto.sysreadout.ui.btnColors
import com.galmeto.sysreadout.ui.llColors
import com.galmeto.sysreadout.ui.tfColors
import java.util.Locale
import kotlin.math.roundToInt

// The controls the settings pages are built from: one row each, title left, value right.

private val accent = Color(Palette.log.toULong())
/**
 * Marks disabled arrows and draws the border round each swatch.
 */
private val dim = Color(Palette.dim.toULong())

/** A heading over a group of rows. */
@Composable
internal fun Section(title: String) {
    // The top padding is larger than the bottom, which sets a new group apart and keeps the
    // heading close to its own rows.
    Text(title, style = Type.small.copy(color = accent), modifier = Modifier.padding(top = 20.dp, bottom = 4.dp))
}

@Composable
internal fun Note(text: String) {
    Text(text, style = Type.small, modifier = Modifier.padding(bottom = 6.dp))
}

/** The whole row is the touch target, at least 48dp high so it is easy to hit. */
@Composable
private fun Line(title: String, value: String?, modifier: Modifier, subtitle: String? = null) {
    // The caller's modifier comes first, so its click or toggle covers the whole row, padding
    // included, and not just the text.
    Row(modifier.fillMaxWidth().heightIn(min = 48.dp).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = Type.row)
            // An empty subtitle is treated the same as null and takes no space.
            if (!subtitle.isNullOrEmpty()) Text(subtitle, style = Type.small)
        }
        // With a null value the title column has the row to itself.
        if (value != null) Text(value, style = Type.row.copy(color = accent), modifier = Modifier.padding(start = 12.dp))
    }
}

@Composable
internal fun Toggle(title: String, checked: Boolean, subtitle: String? = null, onChange: (Boolean) -> Unit) {
    // toggleable calls onChange with the opposite of checked, and Role.Switch makes screen readers
    // announce the row as a switch.
    Line(title, if (checked) "on" else "off", Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange), subtitle)
}

/** A tap steps to the next option, wrapping around at the end. */
@Composable
internal fun <T> Cycle(
    title: String,
    value: T,
    options: List<T>,
    label: (T) -> String = { it.toString().lowercase(Locale.ROOT).replace('_', '-') },
    onSelect: (T) -> Unit,
) {
    // The next option is at (index + 1) % size. With [A, B, C] and value C, that gives (2 + 1) % 3
    // = 0, so A. A value missing from options has index -1, which also gives options[0]. options
    // must be non-empty, or the modulo throws. The default label turns a name like TOP_LEFT into
    // top-left.
    Line(title, label(value), Modifier.clickable { onSelect(options[(options.indexOf(value) + 1) % options.size]) })
}

/** A glyph button; the description names it for screen readers, where "+" alone says nothing. */
@Composable
internal fun Arrow(glyph: String, description: String, enabled: Boolean, onClick: () -> Unit) {
    // The description is set before clickable, so it sits on the tappable node. The padding comes
    // after clickable, so the 12dp around the glyph is part of the touch area. When disabled, the
    // glyph is dimmed and ignores taps.
    Text(
        glyph,
        style = Type.row.copy(color = if (enabled) accent else dim),
        modifier = Modifier.semantics { contentDescription = description }.clickable(enabled, onClick = onClick).padding(12.dp),
    )
}

/** The callers clamp: a step past the end keeps the value. */
@Composable
internal fun Stepper(title: String, value: String, onDown: () -> Unit, onUp: () -> Unit) {
    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = Type.row, modifier = Modifier.weight(1f))
        // The arrows here are always enabled; clamping at the ends is the caller's job.
        Arrow("−", "less $title", true, onDown)
        Text(value, style = Type.row.copy(color = accent))
        Arrow("+", "more $title", true, onUp)
    }
}

/** A 0..1 strength in steps of 10 %. */
@Composable
internal fun Strength(title: String, value: Float, onChange: (Float) -> Unit) {
    // Steps are taken from the rounded percent. Example: 0.33 shows 33 %, a plus gives 43, so
    // 0.43, and a minus gives 23. From 95 a plus clamps to 100, so 1.0.
    val percent = (value * 100).roundToInt()
    Stepper(title, "$percent %", { onChange((percent - 10).coerceAtLeast(0) / 100f) }, { onChange((percent + 10).coerceAtMost(100) / 100f) })
}

/** A row that only shows a value. */
@Composable
internal fun Value(title: String, value: String) {
    // Given a bare Modifier, so the row shows its value but does not respond to taps.
    Line(title, value, Modifier)
}

@Composable
internal fun Link(title: String, subtitle: String? = null, onClick: () -> Unit) {
    // The "›" marks the row as one that opens something instead of showing a value.
    Line(title, "›", Modifier.clickable(onClick = onClick), subtitle)
}

@Composable
internal fun ColorRow(title: String, color: Long, onClick: () -> Unit) {
    // The whole row is clickable, not only the swatch.
    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = Type.row, modifier = Modifier.weight(1f))
        Swatch(color)
        Text(Theme.hex(color), style = Type.row.copy(color = accent), modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
internal fun Swatch(color: Long, modifier: Modifier = Modifier) {
    // toInt keeps the low 32 bits of the Long, which Color(Int) reads as ARGB.
    Box(modifier.size(24.dp).border(1.dp, dim).background(Color(color.toInt())))
}

/** A dialog button with one of the pages' label lambdas. */
@Composable
internal fun DialogButton(onClick: () -> Unit, label: @Composable RowScope.() -> Unit, enabled: Boolean = true) {
    // The label becomes TextButton's RowScope content, which is why the pages' button labels take
    // a RowScope receiver.
    TextButton(onClick, enabled = enabled, colors = btnColors(), content = label)
}

/** One text field in a dialog; the caller's buttons decide what happens to [text]. */
@Composable
internal fun EditDialog(
    title: @Composable () -> Unit,
    text: MutableState<String>,
    onDismiss: () -> Unit,
    confirm: @Composable () -> Unit,
    dismiss: @Composable () -> Unit,
    singleLine: Boolean = true,
    notes: @Composable () -> Unit = {},
) {
    // onDismiss runs only on a dismiss request, such as an outside tap or back; the confirm and
    // dismiss slots are whole composables, so the caller's buttons decide what happens to text.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = confirm,
        dismissButton = dismiss,
        title = title,
        text = {
            Column {
                OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), singleLine = singleLine, colors = tfColors(), textStyle = Type.row)
                notes()
            }
        },
        containerColor = llColors.bg,
        titleContentColor = llColors.text,
        textContentColor = llColors.text2,
    )
}

/** The default theme's own colours, then other classic phosphors. */
private val swatches = Presets.default.theme.let { t -> listOf(t.background, t.backing, t.accent) + StyleElement.entries.map { t.spec(it).color } }
    .plus(listOf(0xFFFFB000, 0xFF33FF33, 0xFF66CCFF, 0xFFFF5555, 0xFFFFFFFF))
    .distinct()

/** Picks a colour from the swatches or as `#RRGGBB` / `#AARRGGBB`; "ok" waits for a readable one. */
@Composable
internal fun ColorDialog(title: String, initial: Long, onPick: (Long) -> Unit, onDismiss: () -> Unit) {
    // remember has no key, so initial is read only once; a different initial on a later
    // recomposition does not reset the field.
    val text = remember { mutableStateOf(Theme.hex(initial)) }
    // Parsed again on every recomposition. A null result both disables "ok" and marks the field as
    // in error.
    val parsed = Theme.parseColor(text.value)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { DialogButton({ parsed?.let(onPick) }, ElementPageLabels.ok, enabled = parsed != null) },
        dismissButton = { DialogButton(onDismiss, ElementPageLabels.cancel) },
        title = { Text(title, style = Type.row) },
        text = {
            Column {
                FlowRow(Modifier.padding(bottom = 12.dp)) {
                    // A tapped swatch writes its hex into the field, so it goes through the same
                    // parse as typed text.
                    for (c in swatches) Swatch(c, Modifier.padding(4.dp).clickable { text.value = Theme.hex(c) })
                }
                OutlinedTextField(
                    text.value, { text.value = it }, Modifier.fillMaxWidth(),
                    placeholder = ElementPageLabels.hexHint, isError = parsed == null,
                    singleLine = true, colors = tfColors(), textStyle = Type.row,
                )
            }
        },
        containerColor = llColors.bg,
        titleContentColor = llColors.text,
        textContentColor = llColors.text2,
    )
}

/*
 * Applies one fixed change, chosen by id, to a single MutableState. Most ids store a constant such
 * as a boolean, null, a ThemeColor, a Picking side or a banner template. A few ids instead pass
 * true or false to helpers, and one trims a list.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState
import androidx.tracing.Trace

import com.galmeto.sysreadout.ui.settings.Picking
import com.galmeto.sysreadout.ui.settings.ThemeColor

@Suppress("UNCHECKED_CAST")
class DrawerStateLambda(private val state: MutableState<Any?>, private val id: Int) : () -> Unit {
    override operator fun invoke() {
        when (id) {
            // Ids 0 and 1, like ids 3 and 4, pass true and false to the same helper.
            0 -> Trace.`DrawerRow$lambda$31`(state, true)
            1 -> Trace.`DrawerRow$lambda$31`(state, false)
            2 -> state.value = false
            3 -> `HomeEntry$lambda$21`(state as MutableState<Boolean>, true)
            4 -> `HomeEntry$lambda$21`(state as MutableState<Boolean>, false)
            5 -> state.value = false
            6 -> state.value = true
            7 -> state.value = false
            8 -> state.value = null
            9 -> state.value = ThemeColor.BACKGROUND
            10 -> state.value = ThemeColor.ACCENT
            11 -> state.value = ThemeColor.BACKING
            12 -> state.value = null
            13 -> state.value = false
            14 -> state.value = true
            15 -> state.value = true
            16 -> state.value = true
            17 -> state.value = false
            18 -> state.value = false
            19 -> state.value = true
            20 -> state.value = false
            // The {year} and {device} placeholders are stored as literal text; nothing here fills
            // them in.
            21 -> state.value =
                "SYSREADOUT INDUSTRIES OPERATING SYSTEM\nCOPYRIGHT 2026-{year} SYSREADOUT INC.\n- {device} -"
            22 -> state.value = null
            // removes the last entry, if any
            23 -> state.value = (state.value as List<*>).dropLast(1)
            24 -> state.value = Picking.LEFT
            25 -> state.value = Picking.RIGHT
            26 -> state.value = false
            else -> state.value = true
        }
    }
}

/*
 * Works on one shared MutableState in three ways chosen by classId. Ids 0 to 3 and 5 store a
 * String, id 4 copies that String into LauncherPrefs.customText, and any other id appends a Page
 * to the list the state holds.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.ui.settings.Page

class DrawerLambda3(private val state: MutableState<Any?>, private val classId: Int) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? {
        when (classId) {
            0 -> {
                val text = param as String
                state.value = text
                return Unit
            }

            1 -> {
                val text = param as String
                state.value = text
                return Unit
            }

            2 -> {
                val text = param as String
                state.value = text
                return Unit
            }

            3 -> {
                val text = param as String
                state.value = text
                return Unit
            }

            4 -> {
                val prefs = param as LauncherPrefs
                // The state must hold a String here, as set by the text branches, or the cast
                // throws.
                return prefs.copy(customText = state.value as String)
            }

            5 -> {
                val text = param as String
                state.value = text
                return Unit
            }

        }
        val page = param as Page
        // Assigns a new list rather than changing the old one, so the state receives a value
        // unequal to its previous one; the state must already hold a List<Page>.
        val mutated = (state.value as List<Page>) + page
        state.value = mutated
        return Unit
    }
}

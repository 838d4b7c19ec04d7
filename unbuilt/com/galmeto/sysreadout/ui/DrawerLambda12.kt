/*
 * Commits a rename for one app entry: the typed String and the entry's key go into a DrawerLambda2
 * of branch 1, which the model applies to its LauncherPrefs, and then the dialog flag in state is
 * cleared.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry

class DrawerLambda12(
    private val model: LauncherViewModel, private val entry: AppEntry,
    private val state: MutableState<Boolean>, private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? {
        when (classId) {
            0 -> {
                val string = param as String
                model.update(DrawerLambda2(string, 1, entry.key))
                state.value = false
                return Unit
            }

        }
        // Every classId other than 0 runs the same steps as branch 0.
        val input = param as String
        val key = entry.key
        model.update(DrawerLambda2(input, 1, key))
        state.value = false
        return Unit
    }
}

/*
 * Returns LauncherPrefs with one alignment field set to align: logAlign for classId 0 and
 * headerAlign for any other id, including the 1 that LogPageKtExternalSyntheticLambda4 passes.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs

class LogPageKtExternalSyntheticLambda79(
    val align: HAlign,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        val prefs = it as LauncherPrefs
        return when (classId) {
            0 -> prefs.copy(logAlign = align)
            else -> prefs.copy(headerAlign = align)
        }
    }
}

/*
 * Runs one of four no-argument actions, picked by kind, on three untyped captured values cast per
 * branch: launch an app, copy a crash report, apply an update and close a flag, or step to the
 * next option in a list.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.AndroidClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry

class HomeScreenKtExternalSyntheticLambda5(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val appEntry = second as AppEntry
                // Launch returns false when the app could not be opened, and the toast names the
                // entry by its label.
                if (!(first as LauncherViewModel).launch(appEntry.key)) {
                    Toast.makeText(third as Context, "can't open " + appEntry.label, 0).show()
                }
                return Unit
            }
            1 -> {
                (first as AndroidClipboardManager).setText(AnnotatedString(second as String))
                Toast.makeText(third as Context, "crash report copied", 0).show()
                return Unit
            }
            2 -> {
                (first as LauncherViewModel).update(DrawerKtExternalSyntheticLambda3(second as MutableState<*>, 4))
                (third as MutableState<Boolean>).value = false
                return Unit
            }
            else -> {
                // step to the next option, wrapping around at the end
                val list = second as List<*>
                // A value not found gives -1, which wraps to index 0. For example, with three
                // options and the current one at index 2, (2 + 1) % 3 = 0 selects the first.
                val indexOf = list.indexOf(third)
                (first as Function1<Any?, Any?>).invoke(list[(indexOf + 1) % list.size])
                return Unit
            }
        }
    }
}

/*
 * Composes one of two text buttons, chosen by kind, each with a click handler that
 * LogPageKtExternalSyntheticLambda33 builds around onConfirm. The handler is remembered and
 * rebuilt only when onConfirm changes. The kind picks the selector passed to that lambda and the
 * button's label. Unlike RenameDialogActionOne, onConfirm is not typed to take a String here, and
 * no text state is read.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.galmeto.sysreadout.ui.settings.LogPageKtExternalSyntheticLambda33

@Suppress("UNCHECKED_CAST")
public class RenameDialogActionTwo(private val kind: Int, private val onConfirm: Function1<*, *>) : Function2<Any?, Any?, Any?> {
    public override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // Skip check: low two bits equal to 2 with a skipping composer reuse the previous
                // button unchanged.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-1301790112)
                    val changed = composer.changed(onConfirm)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered == Composer.Empty) {
                        // Kind 0 passes selector 2 to the wrapper and shows label lambda_2.
                        remembered = LogPageKtExternalSyntheticLambda33(2, onConfirm)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsDialogsKt.lambda_2, composer, 805306368, 510)
                }
                return Unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(1164236828)
                    val changed = composer.changed(onConfirm)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered == Composer.Empty) {
                        // Any kind other than 0 passes selector 1 and shows label lambda_5.
                        remembered = LogPageKtExternalSyntheticLambda33(1, onConfirm)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsDialogsKt.lambda_5, composer, 805306368, 510)
                }
                return Unit
            }
        }
    }
}

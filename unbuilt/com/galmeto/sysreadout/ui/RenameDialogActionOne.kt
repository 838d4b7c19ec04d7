/*
 * Composes one of two text buttons, chosen by kind, whose click runs a remembered
 * RenameDialogConfirm over the shared text state. Kind 0 builds the confirm with kind 0, so any
 * text reaches onConfirm, blank text included. Other kinds build it with kind 1, so blank text is
 * ignored. Apart from that, the branches differ only in their replace-group key and their button
 * label.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.ui.settings.ComposableSingletonsAppearancePageKt

@Suppress("UNCHECKED_CAST")
public class RenameDialogActionOne(private val onConfirm: Function1<String, *>, private val textState: MutableState<String>, private val kind: Int) : Function2<Any?, Any?, Any?> {
    public override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // Low two bits equal to 2 with a skipping composer mean nothing changed, so the
                // previous button is reused.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-1301793438)
                    // Only onConfirm is compared; a different textState object on its own does not
                    // rebuild the remembered handler.
                    val changed = composer.changed(onConfirm)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered == Composer.Empty) {
                        remembered = RenameDialogConfirm(onConfirm, textState, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsDialogsKt.lambda_1, composer, 805306368, 510)
                }
                return Unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(24858973)
                    val changed = composer.changed(onConfirm)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered == Composer.Empty) {
                        remembered = RenameDialogConfirm(onConfirm, textState, 1)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    // This branch takes its label from the appearance page singletons, not from
                    // the dialog singletons used by kind 0.
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsAppearancePageKt.lambda_1, composer, 805306368, 510)
                }
                return Unit
            }
        }
    }
}

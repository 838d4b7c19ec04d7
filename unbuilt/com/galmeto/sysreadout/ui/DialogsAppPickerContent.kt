/*
 * Supplies three composable blocks for dialogs, chosen by kind: a height-capped lazy list of
 * pickable apps, a text button whose click handler is built from the view model and two states,
 * and a button shown only while a map state holds null. Each block skips when Compose reports
 * nothing changed. Otherwise it remembers its click or content lambda, so the lambda is rebuilt
 * only when its inputs change. The three constructor slots hold different types for each kind, so
 * callers must pass values that match the kind they choose.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.ui.settings.ComposableSingletonsLogPageKt
import com.galmeto.sysreadout.ui.settings.ComposableSingletonsShizukuPageKt
import com.galmeto.sysreadout.ui.settings.ShizukuPageKt
import kotlin.math.MathKt

@Suppress("UNCHECKED_CAST")
public class DialogsAppPickerContent(private val apps: Any?, private val label: Any?, private val onPick: Any?, private val kind: Int) : Function2<Any?, Any?, Any?> {
    public override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // Low two bits equal to 2 mean the caller reports no change and nothing forces
                // recomposition; with a skipping composer the whole group is reused.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Caps the list at 420 dp tall, so a long app list scrolls inside the dialog.
                    val modifier = SizeKt.`heightIn_VpY3zN4$default`(Modifier.Companion, 0.0f, 420.0f, 1)
                    composer.startReplaceGroup(1164243163)
                    val list = apps as List<*>
                    val labelFunction = label as Function1<*, *>
                    val pickFunction = onPick as Function1<*, *>
                    // The item lambda is rebuilt when the list, the label function or the pick
                    // callback changes; or is used, not ||, so every changed check runs and
                    // records its slot.
                    val invalid = composer.changedInstance(list) or composer.changed(labelFunction) or composer.changed(pickFunction)
                    var remembered = composer.rememberedValue()
                    if (invalid || remembered == Composer.Empty) {
                        // The list is cast to ArrayList here, so apps must be an ArrayList, not
                        // just any List, or this throws ClassCastException.
                        remembered = HomeScreenKtExternalSyntheticLambda0(list as ArrayList<*>, labelFunction, pickFunction, 1)
                        composer.updateRememberedValue(remembered)
                    }
                    val content = remembered as Function1<*, *>
                    composer.end(false)
                    MathKt.LazyColumn(modifier, null, null, false, null, null, null, false, content, composer, 6, 254)
                }
                return Unit
            }
            1 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-675268537)
                    val model = apps as LauncherViewModel
                    val changedInstance = composer.changedInstance(model)
                    var remembered = composer.rememberedValue()
                    if (changedInstance || remembered == Composer.Empty) {
                        // Keyed only on the model: passing new state objects with the same model
                        // keeps the earlier handler.
                        remembered = HomeScreenKtExternalSyntheticLambda5(model, label as MutableState<*>, onPick as MutableState<*>, 2)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsLogPageKt.lambda_2, composer, 805306368, 510)
                }
                return Unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else if (((label as MutableState<*>).value as Map<*, *>?) == null) {
                    val enabled = !ShizukuPageKt.`SetupDialog$lambda$40`(onPick as MutableState<Boolean>)
                    ButtonKt.TextButton(apps as Function0<Unit>, null, enabled, null, null, null, null, null, null, ComposableSingletonsShizukuPageKt.lambda_2, composer, 805306368, 506)
                }
                return Unit
            }
        }
    }
}

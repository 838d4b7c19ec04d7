/*
 * Composes one of four dialog bodies, selected by kind, with the two constructor slots holding
 * different types for each kind. These are a single-line text field, a button enabled only when a
 * color is present, a grid of swatches six per row above a text field, and a button built from an
 * activity result launcher and a context. Kinds 0 and 2 each edit a MutableState of String through
 * a change handler remembered without keys. Kind 2 builds its column and row layout nodes by hand,
 * so every startReusableNode needs a matching end(true) and every replace group a matching
 * end(false), in the same order.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import com.galmeto.sysreadout.ui.settings.ComposableSingletonsElementPageKt
import com.galmeto.sysreadout.ui.settings.ElementPageKt
import com.galmeto.sysreadout.ui.settings.ElementPageKtColorDialog4ExternalSyntheticLambda0
import com.galmeto.sysreadout.ui.settings.SettingsScreenKtExternalSyntheticLambda29
import kotlin.ResultKt

@Suppress("UNCHECKED_CAST")
public class RenameDialogBody(private val textState: Any?, private val kind: Int, private val original: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Used for kind 2: the color goes into original and the state into textState, the reverse of
     * the order the parameters are listed in.
     */
    public constructor(color: Long?, state: MutableState<String>) : this(state, 2, color)

    public override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // Low two bits equal to 2 with a skipping composer mean nothing changed, so the
                // previous field is reused.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val state = textState as MutableState<String>
                    val value = state.value
                    val row: TextStyle = Type.row
                    composer.startReplaceGroup(-1301801412)
                    var remembered = composer.rememberedValue()
                    // No key is compared, so the change handler is created on the first
                    // composition and reused afterwards, bound to whichever state was passed then.
                    if (remembered == Composer.Empty) {
                        remembered = DrawerKtExternalSyntheticLambda3(state, 1)
                        composer.updateRememberedValue(remembered)
                    }
                    val onValueChange = remembered as Function1<String, Unit>
                    composer.end(false)
                    // The field has no label; its placeholder is composed from the string in
                    // original, and the field is single-line.
                    OutlinedTextFieldKt.OutlinedTextField(value, onValueChange, null, false, false, row, null, ThreadMap_jvmKt.rememberComposableLambda(-638341416, HomeScreenKtMenuItem1(original as String, 1), composer), null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer, 12779568, 12582912, 0, 8257372)
                }
                return Unit
            }
            1 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(1397795072)
                    // In kind 1, textState holds the nullable color and original holds the pick
                    // callback, the opposite of kind 2.
                    val color = textState as Long?
                    val onPick = original as Function1<*, *>
                    val invalid = composer.changed(color) or composer.changed(onPick)
                    var remembered = composer.rememberedValue()
                    if (invalid || remembered == Composer.Empty) {
                        remembered = DrawerKtExternalSyntheticLambda9(color, onPick)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    // The button is disabled while color is null, so the remembered handler can
                    // run only when a color exists.
                    ButtonKt.TextButton(onClick, null, color != null, null, null, null, null, null, null, ComposableSingletonsElementPageKt.lambda_3, composer, 805306368, 506)
                }
                return Unit
            }
            2 -> {
                val composer = composerArg as ComposerImpl
                // This branch tests the negation of the usual skip check, so the layout work sits
                // in the if and the skip sits in the else.
                if (((changedArg as Number).toInt() and 3) != 2 || !composer.skipping) {
                    val companion = Modifier.Companion
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Companion.Start, composer, 0)
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = Actual_jvmKt.materializeModifier(composer, companion)
                    val columnConstructor = ComposeUiNode.Companion.Constructor
                    // Nodes can be created only through an Applier; otherwise invalidApplier is
                    // called and a NullPointerException is thrown before any node is started.
                    val validApplier = composer.applier is Applier<*>
                    if (!validApplier) {
                        AnchoredGroupPath.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    // On insert a new column node is created; on recomposition the existing node
                    // is reused in place.
                    if (composer.inserting) {
                        composer.createNode(columnConstructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, columnLocals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setColumnKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The key hash is passed on only on insert or when it differs from the value
                    // remembered in the slot, so an unchanged hash is not written again.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, columnKeyHash, setColumnKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    composer.startReplaceGroup(1433875748)
                    val swatches: List<*> = ElementPageKt.SWATCHES
                    // A null original means no swatch is selected, and the field below is put into
                    // its error state.
                    val color = original as Long?
                    val state = textState as MutableState<String>
                    // Swatches are laid out six per row.
                    for (rowItems in swatches.chunked(6)) {
                        // Each chunk becomes its own row node; with 14 swatches the rows would
                        // hold 6, 6 and 2.
                        val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.Companion.Top, composer, 0)
                        val rowKeyHash = composer.compoundKeyHash
                        val rowLocals = composer.currentCompositionLocalScope()
                        val rowModifier = Actual_jvmKt.materializeModifier(composer, companion)
                        val rowConstructor = ComposeUiNode.Companion.Constructor
                        // The applier result from the column check is reused for each row instead
                        // of being tested again.
                        if (!validApplier) {
                            AnchoredGroupPath.invalidApplier()
                            throw NullPointerException()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(rowConstructor)
                        } else {
                            composer.useNode()
                        }
                        AnchoredGroupPath.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        AnchoredGroupPath.set_impl(composer, rowLocals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        val setRowKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                            `BackEventCompat$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
                        }
                        AnchoredGroupPath.set_impl(composer, rowModifier, ComposeUiNode.Companion.SetModifier)
                        composer.startReplaceGroup(736994067)
                        for (swatch in rowItems) {
                            val swatchColor = (swatch as Number).toLong()
                            // A swatch is marked selected only when a color is present and equals
                            // the swatch value exactly, compared as Long.
                            val selected = color != null && swatchColor == color
                            val swatchModifier = SpacerKt.padding_3ABfNKs(companion, 3.0f)
                            composer.startReplaceGroup(-2021086565)
                            // The click handler is keyed only on the swatch color; the state is
                            // not compared, so the handler stays bound to the state it was made
                            // with.
                            val changed = composer.changed(swatchColor)
                            var remembered = composer.rememberedValue()
                            if (changed || remembered == Composer.Empty) {
                                remembered = ElementPageKtColorDialog4ExternalSyntheticLambda0(swatchColor, state)
                                composer.updateRememberedValue(remembered)
                            }
                            val onClick = remembered as Function0<Unit>
                            composer.end(false)
                            // Each swatch is drawn at size 36 and is clickable, with 3 dp of
                            // padding on every side outside the click area.
                            ResultKt.Swatch(swatchColor, 36.0f, BorderKt.`clickable_XHw0xAI$default`(swatchModifier, false, null, onClick, 7), selected, composer, 48, 0)
                        }
                        // Closes the row's replace group, then end(true) closes the row node
                        // opened by startReusableNode.
                        composer.end(false)
                        composer.end(true)
                    }
                    // Closes the replace group of the swatch grid before the text field is added
                    // to the same column.
                    composer.end(false)
                    val value = state.value
                    val row: TextStyle = Type.row
                    // invalid goes to the field's isError parameter, so the field shows an error
                    // whenever no color is present.
                    val invalid = color == null
                    // Adds 12 dp of top padding between the last swatch row and the field.
                    val fieldModifier = SpacerKt.`padding_qDBjuR0$default`(companion, 0.0f, 12.0f, 0.0f, 0.0f, 13)
                    composer.startReplaceGroup(1433892116)
                    var remembered = composer.rememberedValue()
                    if (remembered == Composer.Empty) {
                        // Same unkeyed pattern as kind 0, but the handler is built with selector 3
                        // instead of 1.
                        remembered = DrawerKtExternalSyntheticLambda3(state, 3)
                        composer.updateRememberedValue(remembered)
                    }
                    val onValueChange = remembered as Function1<String, Unit>
                    composer.end(false)
                    OutlinedTextFieldKt.OutlinedTextField(value, onValueChange, fieldModifier, false, false, row, ComposableSingletonsElementPageKt.lambda_5, null, null, null, null, null, null, invalid, null, null, null, true, 0, 0, null, null, null, composer, 1769904, 12582912, 0, 8249240)
                    // Closes the column node opened before the swatch loop.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(1939949667)
                    // In the last kind the two slots hold the activity result launcher and an
                    // Android Context.
                    val launcher = textState as ManagedActivityResultLauncher<*, *>
                    val context = original as Context
                    // Both are compared by instance, so a new launcher or context object rebuilds
                    // the click handler.
                    val invalid = composer.changedInstance(launcher) or composer.changedInstance(context)
                    var remembered = composer.rememberedValue()
                    if (invalid || remembered == Composer.Empty) {
                        remembered = SettingsScreenKtExternalSyntheticLambda29(launcher, context, 1)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, ComposableSingletonsElementPageKt.lambda_1, composer, 805306368, 510)
                }
                return Unit
            }
        }
    }
}

/*
 * Renders one of three composable pieces that share the MutableState<String> text, picked by
 * classId: 0 is a text button, 1 is an outlined text field, and any other value is a column
 * holding a full-width field and two notes. Each branch takes a composer and a changed mask,
 * checks whether it may skip, and builds its handler only on first composition. It then keeps that
 * handler in the composer's remembered slot, so recompositions reuse the same lambda object. Every
 * handler is built around the same text state, and each field shows text.value while styling
 * itself with Type.row.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import com.galmeto.sysreadout.log.BannerText
import com.galmeto.sysreadout.ui.DrawerKtExternalSyntheticLambda3
import com.galmeto.sysreadout.ui.DrawerKtExternalSyntheticLambda8
import com.galmeto.sysreadout.ui.Type

/**
 * The branch is picked by classId alone; text is the only state the three branches share.
 */
class LogPageKtBannerSection6(
    val text: MutableState<String>,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // classId 0 and 1 are matched exactly, and every other value, negatives included, falls to
        // the column branch.
        when (classId) {
            0 -> {
                val composer = p1 as ComposerImpl
                // When the low two bits of the changed mask equal 2 and the composer allows
                // skipping, the whole body is skipped and the last output is kept.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The remembered slot is wrapped in a replace group with a fixed key, so the
                    // slot stays at a stable position across recompositions.
                    composer.startReplaceGroup(-675261218)
                    var onClick = composer.rememberedValue()
                    // Composer.Empty marks a slot that has never been written, so the handler is
                    // created only once and TextButton keeps getting the same onClick instance.
                    if (onClick === Composer.Empty) {
                        onClick = DrawerKtExternalSyntheticLambda8(text, 21)
                        composer.updateRememberedValue(onClick)
                    }
                    // This closes the replace group opened above; the start and end calls must
                    // stay paired or the slot table falls out of balance.
                    composer.end(false)
                    // The button's content is the shared ComposableSingletonsLogPageKt.lambda_3
                    // rather than a lambda built here.
                    TextButton(
                        onClick as () -> Unit, null, false, null, null, null, null, null, null,
                        ComposableSingletonsLogPageKt.lambda_3, composer, 805306374, 510,
                    )
                }
            }
            1 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Reading state.value during composition subscribes this scope, so any later
                    // write to text recomposes this field.
                    val state = text
                    val value = state.value
                    val row = Type.row
                    composer.startReplaceGroup(24855168)
                    var onValueChange = composer.rememberedValue()
                    if (onValueChange === Composer.Empty) {
                        // The handler is never rebuilt because it captures only state, and state
                        // is a fixed constructor field.
                        onValueChange = DrawerKtExternalSyntheticLambda3(state, 2)
                        composer.updateRememberedValue(onValueChange)
                    }
                    composer.end(false)
                    OutlinedTextField(
                        value, onValueChange as (String) -> Unit, null, false, false, row, null, null,
                        null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                        composer, 196656, 12582912, 0, 8257500,
                    )
                }
            }
            else -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // column node holding the banner field and its notes
                    val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    // The key hash, the composition locals and the materialized modifier are
                    // collected before the node exists, because each is written into the node just
                    // below.
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emitting a node needs an Applier; otherwise invalidApplier is called and a
                    // NullPointerException is thrown.
                    if (composer.applier !is Applier<*>) {
                        AnchoredGroupPath.invalidApplier()
                        throw NullPointerException()
                    }
                    // On first insertion a new UI node is created from ComposeUiNode.Constructor,
                    // and on recomposition the existing node is reused in place.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only on insertion or when the remembered hash
                    // differs, which skips a redundant set on ordinary recompositions.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    val state = text
                    val value = state.value
                    val row = Type.row
                    // The field spans the column's width, while the column itself uses the plain
                    // Modifier.
                    val element = Modifier.fillMaxWidth()
                    composer.startReplaceGroup(32537699)
                    var onValueChange = composer.rememberedValue()
                    if (onValueChange === Composer.Empty) {
                        // Id 5 gives this field a different handler from the one in branch 1,
                        // although both capture the same text state.
                        onValueChange = DrawerKtExternalSyntheticLambda3(state, 5)
                        composer.updateRememberedValue(onValueChange)
                    }
                    composer.end(false)
                    OutlinedTextField(
                        value, onValueChange as (String) -> Unit, element, false, false, row, null, null,
                        null, null, null, null, null, false, null, null, null, false, 0, 3, null, null, null,
                        composer, 197040, 805306368, 0, 7864280,
                    )
                    Note("", composer, 6)
                    val list = BannerText.VARIABLES
                    composer.startReplaceGroup(32547137)
                    var transform = composer.rememberedValue()
                    if (transform === Composer.Empty) {
                        // LogPageKtExternalSyntheticLambda5 with id 12 wraps each name in braces,
                        // so names A and B produce "filled in live: {A} {B}".
                        transform = LogPageKtExternalSyntheticLambda5(12)
                        composer.updateRememberedValue(transform)
                    }
                    composer.end(false)
                    Note(
                        "filled in live: " + list.joinToString(" ", transform = transform as (String) -> CharSequence),
                        composer,
                        0,
                    )
                    // end(true) closes the node opened by startReusableNode above; if it were left
                    // out, the column's children would not be closed off.
                    composer.end(true)
                }
            }
        }
        // Every branch returns Unit, whether it skipped or composed.
        return Unit
    }
}

/*
 * Stores up to four arguments plus change flags, so that a dialog or row composable can be called
 * again with the same inputs. The secondary constructors fix the kind and put each argument into
 * the slot that invoke later reads it from. Each branch casts its slots back to the types that its
 * composable expects.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.ui.settings.ElementPageKt
import dev.chrisbanes.haze.HazeState

// Restart lambda shared by several composables; kind selects which one is invoked again.
@Suppress("UNCHECKED_CAST")
public class DialogsKtExternalSyntheticLambda0 private constructor(
    private val kind: Int,
    public val first: Any?,
    public val second: Any?,
    public val third: Any?,
    public val fourth: Any?,
    public val flags: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Kind 4 stores fontId first and the model second; invoke reads second, fourth, first, third,
     * which restores the order model, element, fontId, onDismiss.
     */
    public constructor(model: LauncherViewModel, element: StyleElement, fontId: String, onDismiss: Function0<*>, flags: Int) :
        this(4, fontId, model, onDismiss, element, flags)

    /**
     * Kind 3 keeps onDismiss in third and styled in fourth; invoke passes fourth before third, so
     * SafeModeNote receives style, hazeState, styled, onDismiss.
     */
    public constructor(style: EntryStyle, hazeState: HazeState, styled: Styled, onDismiss: Function0<*>, flags: Int) :
        this(3, style, hazeState, onDismiss, styled, flags)

    /**
     * Arguments are kept in order and the caller picks the kind; any kind outside 0 to 3 runs the
     * FontDialog branch.
     */
    public constructor(first: Any?, second: Any?, third: Any?, callback: Function1<*, *>, flags: Int, kind: Int) :
        this(kind, first, second, third, callback, flags)

    /**
     * Stores secondCallback in second and callback in fourth; kind 1 reads fourth, third, second,
     * so the picker gets apps, callback, action, secondCallback.
     */
    public constructor(apps: ArrayList<*>, callback: Function1<*, *>, action: Function0<*>, secondCallback: Function1<*, *>, flags: Int) :
        this(1, apps, secondCallback, action, callback, flags)

    public override fun invoke(composer: Any?, changed: Any?): Any? {
        when (kind) {
            0 -> {
                // Every branch sets bit 0 on the saved flags before passing them through
                // AnchoredGroupPath.updateChangedFlags.
                Trace.RenameDialog(first as String, second as String, third as Function0<Unit>, fourth as Function1<String, Unit>, composer as ComposerImpl, AnchoredGroupPath.updateChangedFlags(flags or 1))
                return Unit
            }
            1 -> {
                Trace.AppPickerDialog(first as ArrayList<AppEntry>, fourth as Function1<*, *>, third as Function0<Unit>, second as Function1<*, *>, composer as ComposerImpl, AnchoredGroupPath.updateChangedFlags(flags or 1))
                return Unit
            }
            2 -> {
                Trace.DrawerRow(first as LauncherViewModel, second as AppEntry, third as Styled, fourth as Function1<*, *>, composer as ComposerImpl, AnchoredGroupPath.updateChangedFlags(flags or 1))
                return Unit
            }
            3 -> {
                HomeScreenKt.SafeModeNote(first as EntryStyle, second as HazeState, fourth as Styled, third as Function0<Unit>, composer as ComposerImpl, AnchoredGroupPath.updateChangedFlags(flags or 1))
                return Unit
            }
            else -> {
                ElementPageKt.FontDialog(second as LauncherViewModel, fourth as StyleElement, first as String, third as Function0<Unit>, composer as ComposerImpl, AnchoredGroupPath.updateChangedFlags(flags or 1))
                return Unit
            }
        }
    }
}

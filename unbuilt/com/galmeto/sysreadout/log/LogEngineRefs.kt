/*
 * Packs several unrelated one-argument callbacks into one Function1 class and chooses among them
 * by classId. Ids 0 and 5 look up labels through the bound receiver. Id 1 turns a hardware key
 * event into a text commit or a mapped editing or cursor command. Id 2 registers an end-of-apply
 * listener, id 3 moves focus out to an Android view, id 4 does a reverse DNS lookup, and any other
 * id passes a Throwable to a completion handler. Each branch casts the receiver and the argument
 * to the types that its id expects, so a mismatched pair fails with ClassCastException.
 */
package com.galmeto.sysreadout.log

import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.View
import androidx.compose.foundation.text.DeadKeyCombiner
import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.TextLayoutResultProxy
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.foundation.text.selection.TextPreparedSelectionState
import androidx.compose.runtime.`RecomposeScopeImpl$end$1$2`
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry
import java.net.InetAddress
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.InternalCompletionHandler

/**
 * Bound one-argument function references sharing a single class; `classId` selects the target.
 */
internal class LogEngineRefs(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val classId: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * The result type depends on the branch: a label, a Boolean consumed flag, Unit, or a nullable
     * host name.
     */
    override fun invoke(p1: Any?): Any? = when(classId) {
        0 -> {
            val k: String = p1 as String
            (receiver as LogEngine).pkgLabel(k)
        }
        1 -> {
            // Works on the platform event under the Compose wrapper, because action and
            // unicodeChar are read from it.
            val keyEvent: android.view.KeyEvent = (p1 as KeyEvent).nativeKeyEvent
            val input: TextFieldKeyInput = receiver as TextFieldKeyInput
            // Printable key presses become a text commit, combined with a pending dead key if any.
            var command: CommitTextCommand? = null
            // Only key-down events (action 0) with a printable character can produce text; every
            // other event falls through to the key mapping below.
            if (keyEvent.action == 0 && !Character.isISOControl(keyEvent.unicodeChar)) {
                val keyCombiner: DeadKeyCombiner = input.keyCombiner
                val unicodeChar: Int = keyEvent.unicodeChar
                // The sign bit marks an accent-combining key, and masking with Int.MAX_VALUE keeps
                // just the accent code.
                val codePoint: Int? = if ((unicodeChar and Int.MIN_VALUE) != 0) {
                    // Dead key: remember it and wait for the next character.
                    keyCombiner.deadKeyCode = unicodeChar and Int.MAX_VALUE
                    null
                } else {
                    // A stored dead key is used up by this character whether or not the two
                    // combine.
                    val deadKeyCode: Int? = keyCombiner.deadKeyCode
                    if (deadKeyCode != null) {
                        keyCombiner.deadKeyCode = null
                        val deadChar: Int = KeyCharacterMap.getDeadChar(deadKeyCode, unicodeChar)
                        // getDeadChar returns 0 when the pair has no combined form; the plain
                        // character is then committed and the accent is dropped.
                        if (deadChar == 0) unicodeChar else deadChar
                    } else {
                        unicodeChar
                    }
                }
                if (codePoint != null) {
                    // appendCodePoint writes supplementary characters as surrogate pairs, and new
                    // cursor position 1 puts the caret after the inserted text.
                    command = CommitTextCommand(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                }
            }
            val preparedSelectionState: TextPreparedSelectionState = input.preparedSelectionState
            val editable: Boolean = input.editable
            var consumed = false
            if (command != null) {
                // A read-only field ignores typed text and leaves the event unconsumed.
                if (editable) {
                    input.apply(listOf(command))
                    // Clears the remembered horizontal position, so a later vertical move measures
                    // from the new caret.
                    preparedSelectionState.cachedX = null
                    consumed = true
                }
            } else if (KeyEventType.getType_ZmokQxo(keyEvent) == 2) {
                // A mapped value of 0 means the key has no command.
                val mapped: Int = input.keyMapping.map_ZmokQxo(keyEvent)
                if (mapped != 0) {
                    // Whether the mapped command changes the text rather than only moving the selection.
                    val editsText: Boolean = when (mapped) {
                        in 1..17, in 26..43 -> false
                        in 18..25, in 44..48 -> true
                        else -> throw NullPointerException()
                    }
                    // Cursor and selection commands run even on read-only fields; text-changing
                    // ones (18..25, 44..48) need the field to be editable.
                    if (!editsText || editable) {
                        // Starts as true; the block may clear it to report the key as not handled.
                        val handled = Ref.BooleanRef()
                        handled.element = true
                        val block = `RecomposeScopeImpl$end$1$2`(mapped, input, handled)
                        val layoutResult: TextLayoutResultProxy? = input.state.layoutResult
                        val value: TextFieldValue = input.value
                        val offsetMapping: OffsetMapping = input.offsetMapping
                        // The block edits this working copy built from value, not the field
                        // itself.
                        val selection = TextFieldPreparedSelection(value, offsetMapping, layoutResult, preparedSelectionState)
                        block.invoke(selection)
                        // onValueChange is called only when the text or the selection really
                        // changed, so commands that change nothing send no update.
                        if (selection.selection != value.selection || selection.annotatedString != value.annotatedString) {
                            input.onValueChange.invoke(value.copy(selection.annotatedString, selection.selection))
                        }
                        // Makes the next edit start a new undo snapshot instead of merging with
                        // the previous one.
                        input.undoManager?.forceNextSnapshot = true
                        consumed = handled.element
                    }
                }
            }
            // False lets the key event go on to other handlers.
            consumed
        }
        2 -> {
            val listener: Function0<kotlin.Unit> = p1 as Function0<kotlin.Unit>
            val listeners: MutableVector<Function0<kotlin.Unit>> = (receiver as AndroidComposeView).endApplyChangesListeners
            // The contains check keeps the same listener object from being stored twice.
            if (!listeners.contains(listener)) listeners.add(listener)
            Unit
        }
        3 -> {
            val direction: Int = (p1 as FocusDirection).value
            val composeView: AndroidComposeView = receiver as AndroidComposeView
            // Enter and exit are not moved between interop views.
            if (direction == 7 || direction == 8) {
                false
            } else {
                // error throws IllegalStateException for a direction that has no Android
                // counterpart.
                val focusDirection: Int = FocusTraversalKt.toAndroidFocusDirection_3ESFkO8(direction) ?: error("Invalid focus direction")
                val focusRect: Rect? = composeView.onFetchFocusRect()
                val focusRectOrNull: android.graphics.Rect? = focusRect?.let { ColorKt.toAndroidRect(it) }
                val owner: FocusFinder = FocusFinder.getInstance()
                // Without a focus rect, the search starts from the currently focused child; with
                // one, it starts from that rectangle.
                val focusView: View? = if (focusRectOrNull == null) {
                    owner.findNextFocus(composeView, composeView.findFocus(), focusDirection)
                } else {
                    owner.findNextFocusFromRect(composeView, focusRectOrNull, focusDirection)
                }
                if (focusView != null) {
                    // The result says whether the found view took focus; when no candidate view is
                    // found, false is returned.
                    FocusTraversalKt.requestInteropFocus(focusView, focusDirection, focusRectOrNull)
                } else {
                    false
                }
            }
        }
        4 -> {
            val ip: String = p1 as String
            // Blocking reverse lookup; if no name resolves, the canonical name is the same address
            // text, and that case maps to null.
            val canon: String = InetAddress.getByName(ip).canonicalHostName
            if (canon == ip) null else canon
        }
        5 -> {
            val p: AppEntry = p1 as AppEntry
            (receiver as LauncherViewModel).label(p)
        }
        else -> {
            (receiver as InternalCompletionHandler).invoke(p1 as Throwable?)
            Unit
        }
    }
}

/*
 * Draws one row of a lazy list per call, taking the item at the given index from the shared list.
 * Both branches first fold the scope and index checks into a dirty mask and skip when nothing
 * changed. Otherwise they open a replace group that must be closed before returning. App rows get
 * a remembered click handler keyed on the callback and the app. Stream lines read the preferences
 * state on every composition, so a change to that state recomposes each visible line.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.log.StreamLine
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.jvm.internal.Lambda

// Lazy list item content: kind 0 renders a pickable app row, any other kind renders a log stream line
// (then label holds the text style and onPick the preferences state).
@Suppress("UNCHECKED_CAST")
public class DialogsAppPickerItemContent(
    private val items: List<*>,
    private val label: Any?,
    private val onPick: Any?,
    private val kind: Int
) : Lambda<Unit>(4), Function4<Any?, Any?, Any?, Any?, Unit> {
    public override operator fun invoke(
        scopeArg: Any?,
        indexArg: Any?,
        composerArg: Any?,
        changedArg: Any?
    ) {
        when (kind) {
            0 -> {
                val scope = scopeArg as LazyItemScopeImpl
                val index = (indexArg as Number).toInt()
                val composer = composerArg as ComposerImpl
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                // When the caller's flags say nothing about the scope (bits 2 and 4 clear), the
                // composer is asked, giving 4 for changed or 2 for unchanged; the index check
                // below does the same with 32 or 16.
                if ((changed and 6) == 0) {
                    dirty = (if (composer.changed(scope)) 4 else 2) or changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                // Skips only when bit 0 is clear and bits 2, 16 and 128 are set; the checks above
                // can supply 2 and 16, but 128 must already be in the incoming changed value.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val app = items[index] as AppEntry
                    composer.startReplaceGroup(866577569)
                    // An app labelled Mail whose isWork is true shows as Mail [w]; otherwise the
                    // label text is used as is.
                    val text: String = (label as Function1<AppEntry, Any?>).invoke(app).toString() + if (app.isWork) " [w]" else ""
                    val type: TextStyle = Type.row
                    val fill: FillElement = SizeKt.FillWholeMaxWidth
                    composer.startReplaceGroup(-1080418824)
                    val pick = onPick as Function1<*, *>
                    val invalid = composer.changed(pick) or composer.changed(app)
                    var remembered = composer.rememberedValue()
                    if (invalid || remembered == Composer.Empty) {
                        // Kind 0 makes the click hand this app to the pick callback.
                        remembered = DialogsAppPickerItemClick(pick, 0, app)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composer.end(false)
                    // The whole full-width row is clickable, and the 8 dp vertical padding sits
                    // inside the click area.
                    TextKt.Text__4IGK_g(text, SpacerKt.`padding_VpY3zN4$default`(BorderKt.`clickable_XHw0xAI$default`(fill, false, null, onClick, 7), 0.0f, 8.0f, 1), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, type, composer, 0, 1572864, 65532)
                    composer.end(false)
                }
            }
            else -> {
                val scope = scopeArg as LazyItemScopeImpl
                val index = (indexArg as Number).toInt()
                val composer = composerArg as ComposerImpl
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = (if (composer.changed(scope)) 4 else 2) or changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val line = items[index] as StreamLine
                    composer.startReplaceGroup(-792946807)
                    // The prefix is added only when the preferences flag is on: a STAMP-formatted
                    // time, one space, then the line text.
                    val base: String = if (((onPick as State<*>).value as LauncherPrefs).streamTimestamps) {
                        // The stored millisecond time is shown in the device's current default
                        // time zone.
                        val time: ZonedDateTime = Instant.ofEpochMilli(line.time).atZone(ZoneId.systemDefault())
                        LogBackdropKt.STAMP.format(time) + " " + line.text
                    } else {
                        line.text
                    }
                    val style: TextStyle = label as TextStyle
                    // The newest line is drawn at full opacity, older ones dimmed.
                    LogBackdropKt.Line_FNF3uiM(base, style, Color.`copy_wmQWz5c$default`(style.getColor_0d7_KjU(), if (index == 0) 1.0f else 0.6f), composer, 0, 0)
                    composer.end(false)
                }
            }
        }
    }
}

/*
 * Draws the home screen as one column placed by the alignment prefs: a safe-mode note, the clock
 * and date, then the pinned entries. Gestures are split over two boxes. The outer one takes
 * vertical swipes (up opens the drawer, down the notification shade) and taps. The inner one takes
 * horizontal swipes, which launch the apps chosen for left and right. Prefs are mirrored into a
 * MutableState, so pointer handlers keyed only on vm read current settings. Small classes that
 * implement function types serve as tap and menu handlers.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.Screen
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.VAlign
import com.galmeto.sysreadout.system.LockService
import com.galmeto.sysreadout.system.SystemActions
import com.galmeto.sysreadout.update
import android.accessibilityservice.AccessibilityService
import android.content.pm.LauncherApps
import androidx.compose.ui.text.rememberTextMeasurer
import dev.chrisbanes.haze.HazeState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/** The home screen over the log: the clock and date, the pinned apps, and the gestures. */
@Composable
fun HomeScreen(vm: LauncherViewModel, haze: HazeState) {
    val context = LocalContext.current
    val styled = LocalStyled.current
    // a MutableState, so the gesture handlers read the newest settings without being rebuilt
    val prefs = remember { mutableStateOf(vm.prefs.value) }
    // Restarts only if vm changes; every emitted prefs value replaces the mirror.
    LaunchedEffect(vm) { vm.prefs.collect { prefs.value = it } }
    val apps by vm.apps.collectAsState()
    val safeMode by vm.safeMode.collectAsState()
    val p = prefs.value
    // Keeps the pinned order and drops keys with no installed app. For example, pinned [A, B, C]
    // with B uninstalled gives [A, C].
    val entries = remember(p.pinned, p.renames, apps) {
        p.pinned.mapNotNull { key -> apps.firstOrNull { it.key == key }?.let { it.copy(label = vm.label(it)) } }
    }
    val horizontal = when (p.hAlign) {
        HAlign.LEFT -> Alignment.Start
        HAlign.CENTER -> Alignment.CenterHorizontally
        HAlign.RIGHT -> Alignment.End
    }
    // Reads prefs.value when the swipe happens, not the p captured at this composition.
    val onSwipe = remember(vm) { { swipe: Swipe -> swiped(vm, context, prefs.value, swipe) } }
    // A negative value from the swipe handler counts as up, and any other value as down.
    Box(
        Modifier.fillMaxSize()
            .pointerInput(vm) { HomeScreenSwipeHandler { onSwipe(if (it < 0) Swipe.UP else Swipe.DOWN) }(this) }
            .pointerInput(vm) { HomeScreenTapHandler(context, prefs, vm)(this) },
    ) {
        // The pointerInput sits before the padding, so horizontal swipes are caught across the
        // whole box, system bar areas included.
        Box(Modifier.fillMaxSize().pointerInput(vm) { horizontalSwipes(onSwipe) }.systemBarsPadding().padding(EntryPadH)) {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = when (p.vAlign) {
                    VAlign.TOP -> Arrangement.Top
                    VAlign.CENTER -> Arrangement.Center
                    VAlign.BOTTOM -> Arrangement.Bottom
                },
                horizontalAlignment = horizontal,
            ) {
                if (safeMode) SafeModeNote(p.entryStyle, haze, styled) { vm.leaveSafeMode() }
                ClockBlock(p.showClock, p.showDate, horizontal, p.entryStyle, haze, styled)
                // "Ag" is measured so the height covers both ascenders and descenders. Padding is
                // added on both sides, plus one gap. For example, a 20dp line, 4dp padding and a
                // 6dp gap give 34dp per row.
                val rowHeight = with(LocalDensity.current) {
                    rememberTextMeasurer().measure("Ag", styled.entry).size.height.toDp()
                } + EntryPadV * 2 + EntryGap
                // fill = false lets the entries take at most the height left below the clock,
                // without stretching to fill it.
                BoxWithConstraints(Modifier.fillMaxWidth().weight(1f, fill = false)) {
                    HomeScreenEntriesContent(rowHeight, vm, horizontal, entries, styled, haze, prefs)(this)
                }
            }
        }
    }
}

// A horizontal swipe of 72dp; vertical travel is left to the outer handler.
private suspend fun androidx.compose.ui.input.pointer.PointerInputScope.horizontalSwipes(onSwipe: (Swipe) -> Unit) {
    var travel = 0f
    detectHorizontalDragGestures(
        onDragStart = { travel = 0f },
        onDragEnd = { if (abs(travel) > 72 * density) onSwipe(if (travel < 0) Swipe.LEFT else Swipe.RIGHT) },
        onHorizontalDrag = { _, amount -> travel += amount },
    )
}

private fun swiped(vm: LauncherViewModel, context: Context, prefs: LauncherPrefs, swipe: Swipe) {
    when (swipe) {
        Swipe.UP -> vm.screen = Screen.DRAWER
        // the shade opens only through the hidden StatusBarManager; where that is refused, nothing happens
        Swipe.DOWN -> runCatching {
            // Reflection on the hidden API. Any failure, including a refused call, is swallowed by
            // runCatching.
            Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel").invoke(context.getSystemService("statusbar"))
        }
        // No app set for the direction means nothing happens, and the launch result is ignored.
        Swipe.LEFT -> prefs.swipeLeft?.let { vm.launch(it) }
        Swipe.RIGHT -> prefs.swipeRight?.let { vm.launch(it) }
    }
}

/** The time and the date; a tap on the time opens the alarms, on the date the calendar. */
@Composable
fun ClockBlock(showTime: Boolean, showDate: Boolean, horizontal: Alignment.Horizontal, style: EntryStyle, haze: HazeState, styled: Styled) {
    // With both hidden, nothing is composed and no ticker runs.
    if (!showTime && !showDate) return
    val context = LocalContext.current
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the collector restarts only if the lifecycle object changes.
    LaunchedEffect(lifecycle) { ClockBlockLifecycleCollector(lifecycle, now)(this) }
    // Rebuilt in the device's current zone each time now changes.
    val time = Instant.ofEpochMilli(now.longValue).atZone(ZoneId.systemDefault())
    Column(horizontalAlignment = horizontal, verticalArrangement = Arrangement.spacedBy(EntryGap)) {
        if (showTime) Text(
            styled.text(StyleElement.CLOCK, TIME.format(time)),
            Modifier.backing(style, haze, styled, styled.clock.color).clickable {
                // SystemActions.open returns false when no app handles the intent, and the tap
                // then does nothing more.
                SystemActions.open(context, Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS))
            }.padding(EntryPadH, EntryPadV),
            styled.ink(style, styled.clock.color), style = styled.clock,
        )
        if (showDate) Text(
            styled.text(StyleElement.DATE, DATE.format(time)),
            Modifier.backing(style, haze, styled, styled.date.color).clickable {
                // Picks whichever app handles the calendar category through a selector intent.
                SystemActions.open(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR))
            }.padding(EntryPadH, EntryPadV),
            styled.ink(style, styled.date.color), style = styled.date,
        )
    }
}

/**
 * A 24-hour clock. DATE gives text like "Mon 3 Jun", with names from the default locale.
 */
private val TIME = DateTimeFormatter.ofPattern("HH:mm")
private val DATE = DateTimeFormatter.ofPattern("EEE d MMM")

/** A pinned app: a tap starts it, a long press opens its menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeEntry(vm: LauncherViewModel, entry: AppEntry, index: Int, haze: HazeState, styled: Styled) {
    val context = LocalContext.current
    val menu = remember { mutableStateOf(false) }
    val renaming = remember { mutableStateOf(false) }
    val style = vm.prefs.collectAsState().value.entryStyle
    Box {
        Text(
            styled.text(StyleElement.ENTRY, entry.label),
            Modifier.backing(style, haze, styled, styled.entry.color)
                .combinedClickable(
                    onLongClick = { menu.value = true },
                    onClick = { if (!vm.launch(entry.key)) Toast.makeText(context, "can't open ${entry.label}", Toast.LENGTH_SHORT).show() },
                )
                .padding(EntryPadH, EntryPadV),
            styled.ink(style, styled.entry.color), style = styled.entry,
        )
        DropdownMenu(menu.value, { menu.value = false }) { HomeEntryMenuContent(vm, entry, menu, renaming)(this) }
    }
    RenameDialog(renaming.value, entry.key, entry.label, { name ->
        vm.rename(entry.key, name)
        renaming.value = false
    }, { renaming.value = false })
}

/** Shown after a crash: the log waits until the user lets it run again. */
@Composable
fun SafeModeNote(style: EntryStyle, haze: HazeState, styled: Styled, onDismiss: () -> Unit) {
    // Uses the date's style element and colour, so it matches the line under the clock.
    Text(
        styled.text(StyleElement.DATE, "restarted after a crash · log paused · tap to run it"),
        Modifier.backing(style, haze, styled, styled.date.color).clickable(onClick = onDismiss).padding(EntryPadH, EntryPadV),
        styled.ink(style, styled.date.color), style = styled.date,
    )
}

/** Double tap: lock through the accessibility service, or send the user to enable it. */
class DoubleTapLockAction(private val context: Context, private val prefs: MutableState<LauncherPrefs>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // With the setting off, a double tap does nothing.
        if (!prefs.value.doubleTapLock) return
        val service = LockService.instance?.get()
        // A missing service or a refused action both lead to the toast and the accessibility
        // settings screen.
        if (service?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN) != true) {
            Toast.makeText(context, "enable the lock service in accessibility settings", Toast.LENGTH_SHORT).show()
            SystemActions.open(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }
}

/** Long press on the home screen: the settings. */
class OpenSettingsAction(private val vm: LauncherViewModel) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        vm.screen = Screen.SETTINGS
    }
}

class RenameMenuAction(private val menu: MutableState<Boolean>, private val renaming: MutableState<Boolean>) : () -> Unit {
    /**
     * The menu is closed first, so it is gone when the rename dialog opens.
     */
    override fun invoke() {
        menu.value = false
        renaming.value = true
    }
}

/** The entry menu's actions: 4 move up, 5 move down, 6 remove from home, 7 app info. */
class EntryMenuAction(
    private val vm: LauncherViewModel,
    private val entry: AppEntry,
    private val menu: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        when (kind) {
            // For example, moving B up in [A, B, C] gives i = 1 and j = 0; removeAt(1) returns B
            // and add(0, B) yields [B, A, C]. A key not found, or a move past either end, returns
            // p unchanged.
            4, 5 -> vm.update { p ->
                val i = p.pinned.indexOf(entry.key)
                val j = if (kind == 4) i - 1 else i + 1
                if (i < 0 || j !in p.pinned.indices) p
                else p.copy(pinned = p.pinned.toMutableList().apply { add(j, removeAt(i)) })
            }
            6 -> vm.update { p -> p.copy(pinned = p.pinned - entry.key) }
            else -> {
                // Every kind other than 4, 5 and 6, including 7, lands here. The application
                // context is used because no activity is at hand.
                val context = vm.getApplication<android.app.Application>()
                runCatching {
                    // error throws inside runCatching, so a missing profile ends in the same toast
                    // as a failed start.
                    val user = vm.user(entry.key.user) ?: error("no profile ${entry.key.user}")
                    context.getSystemService(LauncherApps::class.java).startAppDetailsActivity(
                        android.content.ComponentName(entry.key.pkg, entry.key.activity), user, null, null,
                    )
                }.onFailure { Toast.makeText(context, "can't open app info", Toast.LENGTH_SHORT).show() }
            }
        }
    }
}

/*
 * Renders the appearance pages: home layout and gestures, theme colours, prefix and presets, one
 * page per text element, and the CRT effect strengths. Every control writes through vm.update or
 * vm.updateTheme with a function of the stored value, and the page redraws from the collected
 * flows. Dialogs are driven by local state: a non-null colour or picking, or a true editingPrefix,
 * naming or colouring, shows the matching dialog. The prefix and preset-name dialogs share one
 * text state, which each link seeds before opening its dialog. Font import copies the file in the
 * view model's scope and then selects the new font id.
 */
package com.galmeto.sysreadout.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.Preset
import com.galmeto.sysreadout.data.Presets
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.TextCase
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.data.VAlign
import com.galmeto.sysreadout.importFontFile
import com.galmeto.sysreadout.StyleElementFontLabel
import com.galmeto.sysreadout.savePreset
import com.galmeto.sysreadout.ui.RenameDialogConfirm
import com.galmeto.sysreadout.system.LockService
import com.galmeto.sysreadout.system.SystemActions
import com.galmeto.sysreadout.ui.ChooseAppDialog
import com.galmeto.sysreadout.ui.Fonts
import com.galmeto.sysreadout.ui.Type
import com.galmeto.sysreadout.update
import com.galmeto.sysreadout.updateTheme
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun AppearancePage(vm: LauncherViewModel, open: (Page) -> Unit) {
    val context = LocalContext.current
    val prefs by vm.prefs.collectAsState()
    val theme by vm.theme.collectAsState()
    // The flow is remembered across recompositions; the list is empty until the store first emits.
    val saved by remember { vm.store.presetsFlow }.collectAsState(emptyList())
    val apps by vm.apps.collectAsState()
    var colour by remember { mutableStateOf<ThemeColor?>(null) }
    var picking by remember { mutableStateOf<Picking?>(null) }
    var editingPrefix by remember { mutableStateOf(false) }
    var naming by remember { mutableStateOf(false) }
    // Shared by the prefix and preset-name dialogs. Each opener sets it first, so one dialog's
    // text never shows up in the other.
    val text = remember { mutableStateOf("") }

    Section("home")
    Cycle("entry style", prefs.entryStyle, EntryStyle.entries) { v -> vm.update { it.copy(entryStyle = v) } }
    Cycle("horizontal", prefs.hAlign, HAlign.entries) { v -> vm.update { it.copy(hAlign = v) } }
    Cycle("vertical", prefs.vAlign, VAlign.entries) { v -> vm.update { it.copy(vAlign = v) } }
    Toggle("clock", prefs.showClock) { v -> vm.update { it.copy(showClock = v) } }
    Toggle("date", prefs.showDate) { v -> vm.update { it.copy(showDate = v) } }

    Section("colours")
    // Each colour row opens ColorDialog for that colour by setting colour.
    for (c in ThemeColor.entries) ColorRow(c.label, theme.color(c)) { colour = c }
    // {n} as the first entry shows it
    Link("prefix", if (theme.prefix.isEmpty()) "none" else "\"" + theme.prefix.replace("{n}", "1") + "\"") {
        // The dialog starts from the current prefix, placeholder included.
        text.value = theme.prefix
        editingPrefix = true
    }

    Section("text")
    // The detail is the font id and the size rounded to a whole number, e.g. 13.6 shows as 14.
    for (e in StyleElement.entries) Link(e.title, theme.spec(e).let { "${it.font} ${it.size.roundToInt()}" }) { open(Page.Element(e)) }

    Section("presets")
    // The built-in default always comes first. Every preset whose theme equals the current one is
    // marked "in use", so more than one can be.
    val presets = listOf(Presets.default) + saved
    // Replaces the whole theme with the preset's, not just its colours.
    for (p in presets) Link(p.name, "in use".takeIf { p.theme == theme }) { vm.updateTheme { p.theme } }
    Link("save as preset") {
        text.value = ""
        naming = true
    }

    Section("gestures")
    // Uses the label of the first installed app with that key, falls back to the bare package when
    // none matches, and shows "none" for no key.
    fun appLabel(key: AppKey?) = key?.let { k -> apps.firstOrNull { it.key == k }?.let(vm::label) ?: k.pkg } ?: "none"
    Link("swipe left", appLabel(prefs.swipeLeft)) { picking = Picking.LEFT }
    Link("swipe right", appLabel(prefs.swipeRight)) { picking = Picking.RIGHT }
    Toggle("double-tap to lock", prefs.doubleTapLock) { on ->
        vm.update { it.copy(doubleTapLock = on) }
        // Locking goes through the accessibility service, which only the user can turn on.
        if (on && LockService.instance?.get() == null) SystemActions.open(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    Section("drawer")
    Toggle("auto keyboard", prefs.autoKeyboard, "the keyboard opens with the drawer") { v -> vm.update { it.copy(autoKeyboard = v) } }
    Toggle("auto launch", prefs.autoLaunch, "a search that leaves one app opens it") { v -> vm.update { it.copy(autoLaunch = v) } }

    // Confirming writes the chosen colour and closes the dialog; dismissing only closes it.
    colour?.let { c ->
        ColorDialog(c.label, theme.color(c), { v -> vm.updateTheme { it.withColor(c, v) }; colour = null }, { colour = null })
    }
    // Captured once, so the dialog's callbacks use the side that was current when it was composed.
    val side = picking
    // The dialog keys its rows by package, and work apps share their package with the personal ones.
    ChooseAppDialog(
        side != null,
        apps.filter { !it.isWork }.distinctBy { it.packageName },
        { app -> vm.update { it.withSwipe(side, app.key) }; picking = null },
        { vm.update { it.withSwipe(side, null) }; picking = null },
        { picking = null },
    )
    // The prefix is saved exactly as typed; unlike a preset name, it is not trimmed.
    if (editingPrefix) EditDialog(
        { Text("prefix", style = Type.row) }, text, { editingPrefix = false },
        { DialogButton({ vm.updateTheme { it.copy(prefix = text.value) }; editingPrefix = false }, AppearancePageLabels.save) },
        { DialogButton({ editingPrefix = false }, AppearancePageLabels.cancel) },
    )
    if (naming) EditDialog(
        AppearancePageLabels.presetName, text, { naming = false },
        {
            // kind 1: a blank name saves nothing and keeps the dialog open
            val save = remember(vm) {
                // Remembered per view model. On a valid name it trims the name, saves the theme
                // current at the time of the tap in the view model's scope, and closes the dialog.
                RenameDialogConfirm({ name: String ->
                    vm.scope.launch { vm.savePreset(Preset(name.trim(), vm.theme.value)) }
                    naming = false
                }, text, 1)
            }
            DialogButton(save, AppearancePageLabels.save)
        },
        { DialogButton({ naming = false }, AppearancePageLabels.cancel) },
    )
}

private fun Theme.color(c: ThemeColor): Long = when (c) {
    ThemeColor.BACKGROUND -> background
    ThemeColor.ACCENT -> accent
    ThemeColor.BACKING -> backing
}

private fun Theme.withColor(c: ThemeColor, v: Long): Theme = when (c) {
    ThemeColor.BACKGROUND -> copy(background = v)
    ThemeColor.ACCENT -> copy(accent = v)
    ThemeColor.BACKING -> copy(backing = v)
}

/**
 * LEFT writes swipeLeft, and any other value writes swipeRight; a null key clears that swipe.
 */
private fun LauncherPrefs.withSwipe(side: Picking?, key: AppKey?) =
    if (side == Picking.LEFT) copy(swipeLeft = key) else copy(swipeRight = key)

/** The bundled fonts, the platform's sans-serif and the imported files, by id. */
private fun fontIds(context: Context): List<String> =
    Fonts.files.keys.toList() + "system-sans" +
        Fonts.dir(context).listFiles().orEmpty().filter { it.extension.lowercase(Locale.ROOT) in setOf("ttf", "otf") }.map { "user:${it.name}" }.sorted()

// The ranges Theme.fromJson clamps a stored spec to.
private const val MIN_SIZE = 6f
private const val MAX_SIZE = 160f
/**
 * In hundredths of an em: -10 is -0.10 em and 50 is 0.50 em.
 */
private const val MIN_SPACING = -10 // hundredths of an em
private const val MAX_SPACING = 50

@Composable
internal fun ElementPage(vm: LauncherViewModel, element: StyleElement) {
    val context = LocalContext.current
    // Read fresh from the theme on each recomposition, so the controls show the stored spec.
    val spec = vm.theme.collectAsState().value.spec(element)
    var colouring by remember { mutableStateOf(false) }
    // Bumped by an import, so the fonts folder is listed again.
    var imports by remember { mutableIntStateOf(0) }
    // Listed again only when imports changes, not on every recomposition.
    val fonts = remember(imports) { fontIds(context) }
    // The change is applied to the stored spec inside updateTheme, so quick steps build on each
    // other and not on a stale snapshot.
    val set = { f: (TextSpec) -> TextSpec -> vm.updateTheme { it.with(element, f(it.spec(element))) } }
    // The application context is used for the toast, since the page may have closed before the
    // copy ends.
    val app = context.applicationContext
    val picker = rememberLauncherForActivityResult(OpenDocument()) { uri ->
        // The view model's scope, so the copy finishes even if the page is left meanwhile.
        if (uri != null) vm.scope.launch {
            // The copy runs on IO; a null result means the file is not accepted as a font.
            val font = withContext(Dispatchers.IO) { vm.importFontFile(uri) }
            if (font == null) {
                Toast.makeText(app, "that file is no font", Toast.LENGTH_SHORT).show()
            } else {
                // Bumping imports first makes the new file appear in the font list that the
                // selection then points at.
                imports++
                set { it.copy(font = font.id) }
            }
        }
    }

    StyleElementFontLabel(element)
    Cycle("font", spec.font, fonts, { it }) { id -> set { it.copy(font = id) } }
    DialogButton(PickerLaunchAction(picker, context, 1), ElementPageLabels.importFont)
    // Steps of 1 sp clamped to 6–160, so "-" at 6 sp stays at 6.
    Stepper(
        "size", "${spec.size.roundToInt()} sp",
        { set { it.copy(size = (it.size - 1).coerceAtLeast(MIN_SIZE)) } },
        { set { it.copy(size = (it.size + 1).coerceAtMost(MAX_SIZE)) } },
    )
    Toggle("bold", spec.bold) { b -> set { it.copy(bold = b) } }
    // Whole hundredths, so repeated steps don't gather float drift.
    fun space(step: Int) = set { it.copy(spacing = ((it.spacing * 100).roundToInt() + step).coerceIn(MIN_SPACING, MAX_SPACING) / 100f) }
    // For example, 0.05 em becomes 5, plus one gives 6, which is stored as 0.06. At 0.50 em
    // another step gives 51, clamped back to 50.
    Stepper("spacing", "%.2f em".format(Locale.ROOT, spec.spacing), { space(-1) }, { space(1) })
    Cycle("case", spec.case, TextCase.entries) { c -> set { it.copy(case = c) } }
    ColorRow("colour", spec.color) { colouring = true }
    // Confirming writes the element's colour and closes the dialog.
    if (colouring) ColorDialog(element.title, spec.color, { c -> set { it.copy(color = c) }; colouring = false }, { colouring = false })
}

@Composable
internal fun CrtPage(vm: LauncherViewModel) {
    val crt = vm.theme.collectAsState().value.crt
    // Same pattern as the text pages: each change is applied to the stored Crt inside updateTheme.
    val set = { f: (Crt) -> Crt -> vm.updateTheme { it.copy(crt = f(it.crt)) } }
    Strength("glow", crt.glow) { v -> set { it.copy(glow = v) } }
    Strength("scanlines", crt.scanlines) { v -> set { it.copy(scanlines = v) } }
    Strength("curvature", crt.curvature) { v -> set { it.copy(curvature = v) } }
    Strength("vignette", crt.vignette) { v -> set { it.copy(vignette = v) } }
    Strength("fringe", crt.fringe) { v -> set { it.copy(fringe = v) } }
    Strength("flicker", crt.flicker) { v -> set { it.copy(flicker = v) } }
    Strength("grain", crt.grain) { v -> set { it.copy(grain = v) } }
    // Only this flag is a switch; the other seven controls each set one strength field of the
    // stored Crt.
    Toggle("menu too", crt.menuToo, "the clock and entries under the effects as well") { v -> set { it.copy(menuToo = v) } }
}

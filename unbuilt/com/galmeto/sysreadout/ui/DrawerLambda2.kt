/*
 * Holds eight callbacks in one class, picked by classId, each casting param and the captured first
 * and second to the types that branch expects, so a mismatched id throws ClassCastException.
 * Branches 1, 2, 6 and the default return an updated LauncherPrefs or Theme for the caller to
 * store; the others act through side effects and return Unit. DrawerLambda12 builds branch 1 to
 * apply renames, and branch 3 turns placeholder tokens found by a regex into device and clock
 * facts, sharing one cache map across a match run.
 */
package com.galmeto.sysreadout.ui

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.LauncherViewModelSavePreset
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.data.AppKey
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.Preset
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.system.LockService
import com.galmeto.sysreadout.ui.settings.LockScreenPicker
import com.galmeto.sysreadout.ui.settings.Picking
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerLambda2(
    private val first: Any?,
    private val classId: Int,
    private val second: Any?,
) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? {
        when (classId) {
            0 -> {
                // An empty list gives null and nothing is invoked; otherwise only the first entry
                // reaches the callback.
                val entry = (first as List<AppEntry>).firstOrNull()
                if (entry != null) (second as (AppEntry) -> Unit).invoke(entry)
                return Unit
            }

            1 -> {
                val prefs = param as LauncherPrefs
                val text = first as String
                val key = second as AppKey
                // A blank text removes any rename for the key; otherwise the trimmed text replaces
                // it, so "  Mail " is stored as "Mail".
                val renames = if (text.isBlank()) prefs.renames - key
                else prefs.renames + (key to text.trim())
                return prefs.copy(
                    renames = renames
                )
            }

            2 -> {
                val theme = param as Theme
                val value = first as StyleElement
                // Only the font of the element's current spec changes, to the FontOption's id; the
                // other spec fields are kept.
                return theme.with(value, theme.spec(value).copy(font = (second as FontOption).id))
            }

            3 -> {
                // Resolves the token in group 1 once per match run; unknown tokens keep the matched text.
                val value = param as MatchResult
                val string = value.groupValues[1]
                val memo = first as HashMap<String, String?>
                // A token that resolved to null is stored as null, which reads the same as absent,
                // so unknown tokens are evaluated again on each match.
                val cached = memo[string]
                if (cached == null) {
                    val context = second as Context
                    val resolved = when (string) {
                        "android" -> Build.VERSION.RELEASE
                        "api" -> Build.VERSION.SDK_INT.toString()
                        "build" -> Build.DISPLAY
                        "maker" -> Build.MANUFACTURER
                        "model" -> Build.MODEL
                        "device" -> {
                            // A null or blank device_name setting falls back to Build.MODEL.
                            val deviceName = Settings.Global.getString(
                                context.contentResolver,
                                "device_name"
                            )
                            if (deviceName.isNullOrBlank()) Build.MODEL
                            else deviceName
                        }

                        "kernel" -> System.getProperty("os.version")?.substringBefore('-')
                        "uptime" -> {
                            // The minutes since boot split into days, hours and minutes: 100,000
                            // minutes gives 69d 10h 40m.
                            val minutes = SystemClock.elapsedRealtime() / 60_000
                            "${minutes / 1440}d ${minutes % 1440 / 60}h ${minutes % 60}m"
                        }

                        "battery" -> "${
                            context.getSystemService(
                                BatteryManager::class.java
                            )!!.getIntProperty(4)
                        }" + '%'

                        "date" -> LocalDate.now().toString()
                        "time" -> LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
                        "year" -> LocalDate.now().year.toString()
                        "weekday" -> LocalDate.now()
                            .dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())

                        else -> null
                    }
                    memo[string] = resolved
                    // An unknown token falls back to the whole matched text, leaving it in the
                    // output as written.
                    return resolved ?: value.value
                }
                return cached
            }

            4 -> {
                val state = second as State<LauncherPrefs>
                // Nothing happens unless the doubleTapLock preference is on.
                if (state.value.doubleTapLock) {
                    // Locking needs API 28 and a held LockService; if either is missing or
                    // performGlobalAction returns false, a toast and the accessibility settings
                    // screen follow.
                    val locked = Build.VERSION.SDK_INT >= 28 &&
                        LockService.instance?.get()?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN) == true
                    if (!locked) {
                        val context = first as Context
                        Toast.makeText(context, "enable the lock service in accessibility settings", Toast.LENGTH_SHORT).show()
                        Trace.open(context, Intent("android.settings.ACCESSIBILITY_SETTINGS"))
                    }
                }
                return Unit
            }

            5 -> {
                val name = param as String
                val current = first as LauncherViewModel
                // The trimmed name is paired with the theme as it is now; the save runs in the
                // model's scope, and the dialog flag is cleared without waiting for it.
                val preset = Preset(name.trim(), current.theme.value)
                val savePreset = LauncherViewModelSavePreset(current, preset)
                current.scope.launch(block = savePreset)
                (second as MutableState<Boolean>).value = false
                return Unit
            }

            6 -> {
                val theme = param as Theme
                val prop = first as StyleElement
                // Applies the caller's TextSpec transform to the element's current spec, a general
                // form of branch 2.
                return theme.with(prop, (second as (TextSpec) -> TextSpec).invoke(theme.spec(prop)))
            }

            7 -> {
                // A null uri does nothing; otherwise LockScreenPicker runs in the given scope with
                // the context and uri.
                val uri = param as Uri?
                if (uri != null) (first as CoroutineScope).launch(
                    block = LockScreenPicker(
                        second as Context,
                        uri
                    )
                )
                return Unit
            }

            else -> {
                // Every classId above 7 lands here. LEFT sets leftApp and any other Picking value
                // sets rightApp, and a null entry clears that slot.
                val prefs = param as LauncherPrefs
                val side = first as Picking
                val entry = second as AppEntry?
                return if (side == Picking.LEFT) prefs.copy(leftApp = entry?.key)
                else prefs.copy(rightApp = entry?.key)
            }
        }
    }
}

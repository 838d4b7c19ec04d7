/*
 * Small one-argument functions for the settings pages, chosen by classId. Some are label
 * formatters that turn a setting value into display text, and others are updaters that return an
 * adjusted TextSpec or MonitorPrefs. Case 2 ignores its argument and returns a new Crt. An
 * unlisted id lowercases the argument's toString.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.startup.StartupException
import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.LockMode
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.data.TextCase
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.ui.FontOption
import java.util.Locale
import kotlin.math.roundToInt

class LogPageKtExternalSyntheticLambda5(
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> return if (p1 as Boolean) "top" else "bottom"
            1 -> {
                val s = p1 as String
                // An empty input gives none; otherwise every {n} becomes 1 and the result is
                // quoted, so x{n} shows as "x1".
                return if (s.length == 0) "none" else "\"" + s.replace("{n}", "1") + "\""
            }
            2 -> return Crt()
            3 -> {
                val spec = p1 as TextSpec
                // Spacing steps down by 0.01 and is rounded to whole hundredths so no float error
                // builds up: 0.05 becomes 4 and then 0.04, while -0.10 gives -11, which is clamped
                // to -10 and stays -0.10.
                val roundToInt = ((spec.spacing - 0.01f) * 100).roundToInt()
                return spec.copy(spacing = (if (roundToInt < -10) -10 else roundToInt) / 100.0f)
            }
            4 -> {
                val spec = p1 as TextSpec
                // The step up mirrors this with a ceiling at 0.50: 0.50 gives 51, which is clamped
                // to 50.
                val roundToInt = ((spec.spacing + 0.01f) * 100).roundToInt()
                return spec.copy(spacing = (if (roundToInt > 50) 50 else roundToInt) / 100.0f)
            }
            // An enum entry named FOO_BAR is shown as foo-bar.
            5 -> return (p1 as TextCase).name.lowercase(Locale.ROOT).replace('_', '-')
            6 -> return (p1 as FontOption).id
            7 -> return "${p1 as Int}s"
            // Ids 8 and 10 both turn shizuku on, and id 9 turns it off.
            8 -> return (p1 as MonitorPrefs).copy(shizuku = true)
            9 -> return (p1 as MonitorPrefs).copy(shizuku = false)
            10 -> return (p1 as MonitorPrefs).copy(shizuku = true)
            11 -> return "${p1 as Int}s"
            12 -> {
                val s = p1 as String
                return "{" + s + "}"
            }
            13 -> {
                val mode = p1 as LockMode
                // Labels are picked by ordinal, so a LockMode constant beyond the third one throws
                // StartupException.
                return when (mode.ordinal) {
                    0 -> "leave alone"
                    1 -> "your image"
                    2 -> "log snapshot"
                    else -> throw StartupException()
                }
            }
            // The string is prefixed with a › separator.
            14 -> return " › " + (p1 as String)
            else -> return p1.toString().lowercase(Locale.ROOT)
        }
    }
}

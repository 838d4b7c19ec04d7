/*
 * Acts as a composable-shaped callback that dispatches on classId to one of seven composables. It
 * first casts the untyped first and second values to the parameter types that composable needs.
 */
package com.galmeto.sysreadout

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composer
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.ui.Header
import com.galmeto.sysreadout.ui.HomeScreen
import com.galmeto.sysreadout.ui.MenuItem
import com.galmeto.sysreadout.ui.settings.ElementPage
import com.galmeto.sysreadout.ui.settings.SetupDialog
import dev.chrisbanes.haze.HazeState

class MainActivityLambda1(
    val changed: Int,
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : (Composer, Int) -> Unit {
    /**
     * Each classId expects a matching pair of values. For example, 1 needs a String and a () ->
     * Unit, and a mismatched pair fails its cast at runtime.
     */
    override fun invoke(composer: Composer, flags: Int): Unit = when (classId) {
        0 -> LauncherRoot(first as LauncherViewModel, second as ComponentActivity)
        1 -> MenuItem(first as String, second as () -> Unit)
        2 -> HomeScreen(first as LauncherViewModel, second as HazeState)
        3 -> NameDialog(first as () -> Unit, second as (Any?) -> Unit)
        4 -> ElementPage(first as LauncherViewModel, second as StyleElement)
        5 -> SetupDialog(first as LauncherViewModel, second as () -> Unit)
        else -> Header(
            styles = first as List<StyleElement>,
            onEdit = second as () -> Unit,
        )
    }
}

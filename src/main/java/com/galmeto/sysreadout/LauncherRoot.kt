package com.galmeto.sysreadout

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.galmeto.sysreadout.ui.LocalStyled
import com.galmeto.sysreadout.ui.Styled
import dev.chrisbanes.haze.HazeState

/** The whole launcher: the theme made into styles, the system bars to match, and the screens. */
@Composable
fun LauncherRoot(vm: LauncherViewModel, activity: ComponentActivity) {
    val context = LocalContext.current
    val saved by vm.theme.collectAsState()
    val theme = vm.previewTheme ?: saved
    val styled = remember(theme) { Styled(theme, context) }
    LaunchedEffect(styled.background) { applyEdgeToEdge(styled, activity) }
    val haze = remember { HazeState() }
    val prefs = vm.prefs.collectAsState()
    // the drawer goes back home; settings handles back itself, a page at a time
    BackHandler(vm.screen == Screen.DRAWER) { vm.screen = Screen.HOME }
    CompositionLocalProvider(LocalStyled provides styled) {
        LauncherRootBody(theme, styled, vm, haze, prefs)
    }
}

/*
 * Builds the launcher's root screen as full-size layers stacked in one Box. At the bottom is a
 * background layer that feeds the HazeState and can show the log backdrop. Above it sit the home,
 * drawer and settings overlays, and each one appears only while vm.screen equals its Screen value.
 * The CRT modifier from theme.crt wraps either the backdrop together with home, or the backdrop
 * alone, depending on pipeline.menuToo. Prefs come in as a State, so changing showLog recomposes
 * only the reads of prefs.value.
 */
package com.galmeto.sysreadout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.IntOffset
import com.galmeto.sysreadout.data.LauncherPrefs
import com.galmeto.sysreadout.data.Theme
import com.galmeto.sysreadout.ui.Drawer
import com.galmeto.sysreadout.ui.HomeContent
import com.galmeto.sysreadout.ui.LogBackdrop
import com.galmeto.sysreadout.ui.SettingsScreen
import com.galmeto.sysreadout.ui.Styled
import com.galmeto.sysreadout.ui.crt
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.haze

@Composable
internal fun LauncherRootBody(
    theme: Theme,
    styled: Styled,
    vm: LauncherViewModel,
    haze: HazeState,
    prefs: State<LauncherPrefs>,
) {
    val pipeline = theme.crt

    Box(
        Modifier.fillMaxSize().background(styled.background, RectangleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // With menuToo the CRT effect covers the home menu as well, otherwise only the backdrop.
        Box(Modifier.fillMaxSize().then(if (pipeline.menuToo) crt(pipeline) else Modifier), Alignment.TopStart) {
            // The haze modifier makes this layer the source for the shared HazeState, and
            // HomeContent is passed that same state.
            Box(
                Modifier.fillMaxSize().haze(haze).background(styled.background, RectangleShape),
                Alignment.TopStart,
            ) {
                // The CRT effect is applied at only one of two sites: the outer Box when menuToo
                // is set, and this Box otherwise, so it is never stacked twice.
                Box(
                    Modifier.fillMaxSize().then(if (pipeline.menuToo) Modifier else crt(pipeline)).background(styled.background, RectangleShape),
                    Alignment.TopStart,
                ) {
                    // When showLog is false, this layer is just the plain background.
                    if (prefs.value.showLog) LogBackdrop(vm, Modifier.fillMaxSize())
                }
            }

            androidx.compose.animation.AnimatedVisibility(
                visible = vm.screen == Screen.HOME,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // HomeContent returns a function, and it is called here with the
                // AnimatedVisibilityScope as its argument.
                HomeContent(vm, haze).invoke(this)
            }
        }

        // Enter and exit share this non-bouncy spring, so the slide moves at the same speed both
        // ways. It settles once the offset is within IntOffset.VisibilityThreshold.
        val drawerSpec = spring<IntOffset>(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMediumLow,
            visibilityThreshold = IntOffset.VisibilityThreshold,
        )
        // The drawer slides in from off-screen left: for a 1080 px wide drawer, x starts at -1080
        // and springs to 0, and on exit it returns to -1080.
        androidx.compose.animation.AnimatedVisibility(
            visible = vm.screen == Screen.DRAWER,
            enter = fadeIn() + slideIn(
                initialOffset = {
                    IntOffset(
                        x = -it.width,
                        y = 0,
                    )
                },
                animationSpec = drawerSpec,
            ),
            exit = fadeOut() + slideOut(
                targetOffset = { IntOffset(x = -it.width, y = 0) },
                animationSpec = drawerSpec,
            ),

            ) {
            Drawer(vm)

        }

        // Settings is declared last, so it draws above the drawer and home while their transitions
        // overlap.
        androidx.compose.animation.AnimatedVisibility(
            visible = vm.screen == Screen.SETTINGS,
            enter = fadeIn(),
            exit = fadeOut(),
        ) { SettingsScreen(vm) }

    }
}

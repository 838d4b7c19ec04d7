package com.galmeto.sysreadout.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.Screen
import com.galmeto.sysreadout.ui.settings.AboutPage
import com.galmeto.sysreadout.ui.settings.AppearancePage
import com.galmeto.sysreadout.ui.settings.CrtPage
import com.galmeto.sysreadout.ui.settings.ElementPage
import com.galmeto.sysreadout.ui.settings.Link
import com.galmeto.sysreadout.ui.settings.LogPage
import com.galmeto.sysreadout.ui.settings.Page
import com.galmeto.sysreadout.ui.settings.ShizukuPage
import com.galmeto.sysreadout.ui.settings.applyRequestedPage

/**
 * The settings: a stack of pages over [Page.Root]. Back, or a tap on the title, goes up a page,
 * and from the root back home.
 */
@Composable
fun SettingsScreen(vm: LauncherViewModel) {
    val stack = remember { mutableStateOf(listOf<Page>(Page.Root.INSTANCE)) }
    // A page asked for from elsewhere, e.g. by the log's Shizuku row.
    LaunchedEffect(vm.requestedPage) { applyRequestedPage(vm, stack) }
    val up = { if (stack.value.size > 1) stack.value = stack.value.dropLast(1) else vm.screen = Screen.HOME }
    val open = { page: Page -> stack.value += page }
    BackHandler(onBack = up)
    val page = stack.value.last()
    // Opaque, since it is drawn over the log; padded, since the activity draws under the system bars.
    Column(Modifier.fillMaxSize().background(Color(Palette.bg.toULong())).systemBarsPadding().padding(horizontal = 20.dp)) {
        Text(
            "settings" + stack.value.drop(1).joinToString("") { " › " + it.title },
            style = Type.entry,
            modifier = Modifier.fillMaxWidth().clickable(onClickLabel = "back", onClick = up).padding(vertical = 16.dp),
        )
        // Keyed, so each page opens at its top.
        key(page) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
                when (page) {
                    is Page.Appearance -> AppearancePage(vm, open)
                    is Page.Element -> ElementPage(vm, page.element)
                    is Page.Crt -> CrtPage(vm)
                    is Page.Log -> LogPage(vm, open)
                    is Page.Shizuku -> ShizukuPage(vm)
                    is Page.About -> AboutPage(vm)
                    else -> for (p in listOf(Page.Appearance.INSTANCE, Page.Crt.INSTANCE, Page.Log.INSTANCE, Page.Shizuku.INSTANCE, Page.About.INSTANCE)) {
                        Link(p.title) { open(p) }
                    }
                }
            }
        }
    }
}

package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.LauncherViewModel

// Opens a page requested from elsewhere: rebuild the settings stack to
// [root, that page] and consume the request.
internal fun applyRequestedPage(model: LauncherViewModel, stack: MutableState<List<Page>>) {
    val page = model.requestedPage ?: return
    stack.value = listOf(Page.Root.INSTANCE, page)
    // Consuming the request stops a later call from resetting the stack again.
    model.requestedPage = null
}

/*
 * Effect body that writes the fitted row count into the view model's menu capacity each time it is
 * launched.
 */
package com.galmeto.sysreadout.ui

import com.galmeto.sysreadout.LauncherViewModel

import kotlinx.coroutines.CoroutineScope

class HomeScreenCapacityEffect(
    private val vm: LauncherViewModel,
    private val capacity: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.menuCapacity = capacity
    }
}

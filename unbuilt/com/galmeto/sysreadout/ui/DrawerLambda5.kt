/*
 * Renders one composable picked by classId, handing it the held view model, the current composer
 * and a recomputed changed mask, so a single object of type (ComposerImpl, Int) -> Unit can stand
 * in for any of these bodies. Ids 0 to 5 select Drawer, CrtPage, BannerSection, DnsMonitorSection,
 * SettingsScreen and LockScreenSection in that order, while 6 and every other id render
 * ShizukuPage.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.ui.settings.ShizukuPage

class DrawerLambda5(
    private val viewModel: LauncherViewModel,
    private val changed: Int,
    private val classId: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(
        comp: ComposerImpl,
        slotParam: Int,
    ) {
        when (classId) {
            0 -> {
                // Each branch sets the lowest bit of the stored changed mask before passing it
                // through updateChangedFlags, so a mask of 0x04 goes in as 0x05.
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                Drawer(viewModel, comp, flag)
            }

            1 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                CrtPage(viewModel, comp, flag)
            }

            2 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                BannerSection(viewModel, comp, flag)
            }

            3 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                DnsMonitorSection(viewModel, comp, flag)
            }

            4 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                SettingsScreen(viewModel, comp, flag)
            }

            5 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                LockScreenSection(viewModel, comp, flag)
            }

            6 -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                ShizukuPage(viewModel, comp, flag)
            }

            else -> {
                val flag = AnchoredGroupPath.updateChangedFlags(changed or 0x01)
                ShizukuPage(viewModel, comp, flag)
            }
        }
    }
}

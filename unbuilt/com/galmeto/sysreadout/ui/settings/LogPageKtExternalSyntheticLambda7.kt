/*
 * Button handler bound to one probe. Id 0 toggles its row, while id 1 and any other id pass
 * model.update a DnsExternalSyntheticLambda0 built from -1 or 1, 2 and the probe id.
 * LogPageKtLogPage42 wires id 1 to its up arrow and id 2 to its down arrow.
 */
package com.galmeto.sysreadout.ui.settings

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.log.ProbeInfo
import com.galmeto.sysreadout.monitor.DnsExternalSyntheticLambda0

class LogPageKtExternalSyntheticLambda7(
    val model: LauncherViewModel,
    val info: ProbeInfo,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (classId) {
            0 -> model.toggleRow(info.id)
            1 -> model.update(DnsExternalSyntheticLambda0(-1, 2, info.id))
            else -> model.update(DnsExternalSyntheticLambda0(1, 2, info.id))
        }
        return Unit
    }
}

package com.galmeto.sysreadout

import android.app.Application
import android.net.VpnService
import com.galmeto.sysreadout.monitor.DnsVpnService
import com.galmeto.sysreadout.monitor.DnsLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** If the DNS VPN is enabled and VPN consent is already granted, starts it unless safe mode is on or it already runs. */
suspend fun LauncherViewModel.restoreDnsMonitor() {
    val p = store.monitorFlow.first()
    if (safeMode.value || !p.dnsVpn || DnsLog.running.value) return
    val pending = withContext(Dispatchers.IO) {
        // prepare returns null only when consent exists; it runs on IO.
        VpnService.prepare(getApplication<Application>()) != null
    }
    // Without consent nothing starts, and no consent prompt is shown here.
    if (!pending) DnsVpnService.start(getApplication<Application>())
}

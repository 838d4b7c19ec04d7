package com.galmeto.sysreadout.monitor
// TEMPORARY SKELETON (not committed)
object DnsVpnService { const val ACTION_STOP = "com.galmeto.sysreadout.DNS_STOP"; fun start(context: android.content.Context) {} }

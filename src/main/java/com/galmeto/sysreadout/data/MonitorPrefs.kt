package com.galmeto.sysreadout.data

import org.json.JSONObject

/**
 * What the Shizuku-backed part of the log shows: the switch, each table with its row count, each
 * feed event, and the shell loop's period. [shizukuTip] records that the set-up tip was shown.
 */
data class MonitorPrefs(
    val shizuku: Boolean = false,
    val shizukuTip: Boolean = false,
    val procs: Boolean = true,
    val procSort: ProcSort = ProcSort.CPU,
    val procRows: Int = 8,
    val appsOnly: Boolean = false,
    val conns: Boolean = true,
    val connRows: Int = 8,
    val resolveHosts: Boolean = true,
    val screenTime: Boolean = true,
    val screenRows: Int = 5,
    val traffic: Boolean = false,
    val trafficRows: Int = 5,
    val wakelocks: Boolean = false,
    val wakeRows: Int = 5,
    val dnsVpn: Boolean = false,
    val evDns: Boolean = true,
    val evLogcat: Boolean = false,
    val logcatWarnings: Boolean = false,
    val evNotif: Boolean = true,
    val notifTitles: Boolean = false,
    val notifTable: Boolean = false,
    val notifRows: Int = 5,
    val battery: Boolean = false,
    val batteryRows: Int = 5,
    val evApps: Boolean = true,
    val evServices: Boolean = false,
    val evScreen: Boolean = true,
    val evProcs: Boolean = false,
    val evConns: Boolean = false,
    val evSystem: Boolean = true,
    val intervalSec: Int = 10,
) {
    companion object {
        /** Reads what SettingsStore.updateMonitor writes; an absent, malformed or mistyped value takes its default. */
        @JvmStatic
        fun fromJson(raw: String?): MonitorPrefs {
            val d = MonitorPrefs()
            val j = raw?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return d
            fun flag(key: String, default: Boolean) = j.opt(key) as? Boolean ?: default
            fun count(key: String, default: Int) = (j.opt(key) as? Number)?.toInt() ?: default
            return MonitorPrefs(
                shizuku = flag("shizuku", d.shizuku),
                shizukuTip = flag("shizukuTip", d.shizukuTip),
                procs = flag("procs", d.procs),
                procSort = ProcSort.entries.firstOrNull { it.name == j.optString("procSort") } ?: d.procSort,
                procRows = count("procRows", d.procRows),
                appsOnly = flag("appsOnly", d.appsOnly),
                conns = flag("conns", d.conns),
                connRows = count("connRows", d.connRows),
                resolveHosts = flag("resolveHosts", d.resolveHosts),
                screenTime = flag("screenTime", d.screenTime),
                screenRows = count("screenRows", d.screenRows),
                traffic = flag("traffic", d.traffic),
                trafficRows = count("trafficRows", d.trafficRows),
                wakelocks = flag("wakelocks", d.wakelocks),
                wakeRows = count("wakeRows", d.wakeRows),
                dnsVpn = flag("dnsVpn", d.dnsVpn),
                evDns = flag("evDns", d.evDns),
                evLogcat = flag("evLogcat", d.evLogcat),
                logcatWarnings = flag("logcatWarnings", d.logcatWarnings),
                evNotif = flag("evNotif", d.evNotif),
                notifTitles = flag("notifTitles", d.notifTitles),
                notifTable = flag("notifTable", d.notifTable),
                notifRows = count("notifRows", d.notifRows),
                battery = flag("battery", d.battery),
                batteryRows = count("batteryRows", d.batteryRows),
                evApps = flag("evApps", d.evApps),
                evServices = flag("evServices", d.evServices),
                evScreen = flag("evScreen", d.evScreen),
                evProcs = flag("evProcs", d.evProcs),
                evConns = flag("evConns", d.evConns),
                evSystem = flag("evSystem", d.evSystem),
                intervalSec = count("intervalSec", d.intervalSec),
            )
        }
    }
}

/*
 * Returns an edit block that decodes the monitor settings with MonitorPrefs.fromJson, applies the
 * caller's transform and writes every field back as one JSON object under a single key.
 */
package com.galmeto.sysreadout.data

import androidx.datastore.preferences.core.MutablePreferences
import com.galmeto.sysreadout.data.SettingsStore.K
import org.json.JSONObject

/**
 * The object is rebuilt from scratch on every call, so only the keys put below survive a save,
 * even if the stored JSON held others; procSort is stored as the string from its name property.
 */
fun SettingsStore.updateMonitor(transform: (MonitorPrefs) -> MonitorPrefs): suspend MutablePreferences.() -> Unit = {
    val cur = MonitorPrefs.fromJson(this[K.monitor])
    this[K.monitor] = transform(cur).let { m ->
        JSONObject()
            .put("shizuku", m.shizuku).put("shizukuTip", m.shizukuTip)
            .put("procs", m.procs).put("procSort", m.procSort.name).put("procRows", m.procRows).put("appsOnly", m.appsOnly)
            .put("conns", m.conns).put("connRows", m.connRows).put("resolveHosts", m.resolveHosts)
            .put("screenTime", m.screenTime).put("screenRows", m.screenRows)
            .put("traffic", m.traffic).put("trafficRows", m.trafficRows)
            .put("wakelocks", m.wakelocks).put("wakeRows", m.wakeRows)
            .put("dnsVpn", m.dnsVpn).put("evDns", m.evDns).put("evLogcat", m.evLogcat).put("logcatWarnings", m.logcatWarnings)
            .put("evNotif", m.evNotif).put("notifTitles", m.notifTitles)
            .put("notifTable", m.notifTable).put("notifRows", m.notifRows)
            .put("battery", m.battery).put("batteryRows", m.batteryRows)
            .put("evApps", m.evApps).put("evServices", m.evServices).put("evScreen", m.evScreen)
            .put("evProcs", m.evProcs).put("evConns", m.evConns).put("evSystem", m.evSystem)
            .put("intervalSec", m.intervalSec)
            .toString()
    }
}

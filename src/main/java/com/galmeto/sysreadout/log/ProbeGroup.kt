package com.galmeto.sysreadout.log

/** The headings that the pinned rows are grouped under in the settings. */
enum class ProbeGroup(@JvmField val label: String) {
    POWER("power"),
    SYSTEM("system"),
    NETWORK("network"),
    PLACE("place"),
    SENSORS("sensors"),
    USAGE("usage"),
}

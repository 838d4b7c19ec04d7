/*
 * Lists every pinned row with its settings group, a description, whether a first start shows it
 * and the access it needs. The order of the list is the order settings display. byId and defaults
 * are both derived from the list once, when the object is first used.
 */
package com.galmeto.sysreadout.log

/** Every pinned row the log can show, in the order settings list them. */
object ProbeCatalog {
    /**
     * A row with no needs given has its default access, and only battery, thermal, memory, storage
     * and network are on by default, which is five rows.
     */
    @JvmField
    val all = listOf(
        ProbeInfo("battery", ProbeGroup.POWER, "level, charging, temperature", defaultOn = true),
        ProbeInfo("thermal", ProbeGroup.POWER, "thermal status, power saver, low memory", defaultOn = true),
        ProbeInfo("cpu", ProbeGroup.SYSTEM, "load per core and load average", needs = Access.SHIZUKU),
        ProbeInfo("memory", ProbeGroup.SYSTEM, "free and total memory", defaultOn = true),
        ProbeInfo("storage", ProbeGroup.SYSTEM, "free and total storage", defaultOn = true),
        ProbeInfo("uptime", ProbeGroup.SYSTEM, "time since boot"),
        ProbeInfo("props", ProbeGroup.SYSTEM, "android version, security patch, cpu"),
        ProbeInfo("network", ProbeGroup.NETWORK, "connection and its speed", defaultOn = true),
        ProbeInfo("signal", ProbeGroup.NETWORK, "cell signal by radio", needs = Access.PHONE),
        ProbeInfo("bluetooth", ProbeGroup.NETWORK, "connected devices and their batteries", needs = Access.BLUETOOTH),
        ProbeInfo("location", ProbeGroup.PLACE, "last fix and satellites in use", needs = Access.LOCATION),
        ProbeInfo("sun", ProbeGroup.PLACE, "sunrise and sunset here", needs = Access.LOCATION),
        ProbeInfo("sensors", ProbeGroup.SENSORS, "light, pressure, temperature, humidity"),
        ProbeInfo("torch", ProbeGroup.SENSORS, "flashlight on or off"),
        ProbeInfo("screen", ProbeGroup.USAGE, "screen time today", needs = Access.USAGE),
        ProbeInfo("notifications", ProbeGroup.USAGE, "notifications showing now", needs = Access.NOTIFICATIONS),
    )

    /**
     * associateBy keeps the last entry for a repeated id, so ids in the list must be unique for
     * every row to be reachable.
     */
    @JvmField
    val byId: Map<String, ProbeInfo> = all.associateBy { it.id }

    /** The rows a first start shows. */
    @JvmField
    val defaults: List<String> = all.filter { it.defaultOn }.map { it.id }
}

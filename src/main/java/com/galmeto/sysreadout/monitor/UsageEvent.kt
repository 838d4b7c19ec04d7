/*
 * Pairs a timestamp and package name with one of seven event kinds.
 */
package com.galmeto.sysreadout.monitor

data class UsageEvent(val time: Long, val kind: Kind, val pkg: String) {
    enum class Kind {
        FOREGROUND, SERVICE_START, SERVICE_STOP, SCREEN_ON, SCREEN_OFF, UNLOCKED, LOCKED
    }
}

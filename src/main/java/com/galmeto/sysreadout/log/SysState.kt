package com.galmeto.sysreadout.log

/**
 * Snapshot of the system state: network, power source, battery level, thermal status
 * and the low-memory flag.
 */
internal data class SysState(
    val net: String,
    val power: String,
    val level: Int,
    val thermal: String,
    val lowMemory: Boolean,
)

/*
 * Holds a uid with its mah amount and an optional mostly string.
 */
package com.galmeto.sysreadout.monitor

data class Drain(val uid: Int, val mah: Double, val mostly: String?)

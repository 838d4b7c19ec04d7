/*
 * Holds one log entry as a time, level character, tag and message.
 */
package com.galmeto.sysreadout.monitor

data class LogLine(val time: Double, val level: Char, val tag: String, val message: String)

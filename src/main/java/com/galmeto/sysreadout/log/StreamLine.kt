package com.galmeto.sysreadout.log

/** A transient stream row with its timestamp and sequence number. */
data class StreamLine(val time: Long, val text: String, val seq: Long)

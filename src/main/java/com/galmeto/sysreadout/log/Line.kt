package com.galmeto.sysreadout.log

/** One finished line of the readout, already cleaned by [SafeText.line]. */
typealias Line = String

/** An event in the feed, with when it happened and its order of arrival. */
data class FeedLine(val time: Long, val text: String, val seq: Long)

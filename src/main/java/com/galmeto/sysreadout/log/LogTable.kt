package com.galmeto.sysreadout.log

/**
 * A titled block: a [header] string, its [rows], and the structured key/value [items]
 * the block was built from.
 */
data class LogTable(val title: String, val header: String, val rows: List<Line>, val items: List<Pair<String, String>>)

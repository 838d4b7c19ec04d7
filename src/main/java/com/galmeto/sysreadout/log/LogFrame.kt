package com.galmeto.sysreadout.log

/**
 * One immutable frame of the interactive readout.
 *
 *  - [banner]  : the heading lines at the top
 *  - [pinned]  : settled facts, one line each
 *  - [tables]  : titled blocks of rows
 *  - [stream]  : live, transient activity lines
 *  - [feed]    : journal of observed events
 */
data class LogFrame(
    val banner: List<Line>,
    val pinned: List<Line>,
    val tables: List<LogTable>,
    val stream: List<StreamLine>,
    val feed: List<FeedLine>,
)

package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.monitor.Proc

/** Breaks ties of [thisThenByDescending] by resident memory, largest first. */
internal fun ThenByDescendingComparator(
    thisThenByDescending: Comparator<Proc>,
): Comparator<Proc> = thisThenByDescending.thenByDescending { it.resBytes }

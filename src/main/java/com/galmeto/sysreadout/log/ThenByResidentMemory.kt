package com.galmeto.sysreadout.log

import com.galmeto.sysreadout.monitor.Proc

/** Breaks ties of [primary] by resident memory, largest first. */
internal fun thenByResidentMemory(
    primary: Comparator<Proc>,
): Comparator<Proc> = primary.thenByDescending { it.resBytes }

package com.galmeto.sysreadout.log

/** Catalogue entry for a probe: its id, group, summary, default state and required access. */
data class ProbeInfo(
    val id: String,
    val group: ProbeGroup,
    val summary: String,
    val defaultOn: Boolean = false,
    val needs: Access = Access.NONE,
)

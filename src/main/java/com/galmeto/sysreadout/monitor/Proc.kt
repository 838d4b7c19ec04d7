package com.galmeto.sysreadout.monitor

/** One process as `top -o PID,UID,%CPU,RES,NAME` lists it. */
data class Proc(val pid: Int, val uid: Int, val cpu: Double, val resBytes: Long, val name: String)

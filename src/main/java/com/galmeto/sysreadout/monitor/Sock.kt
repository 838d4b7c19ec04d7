/*
 * Records one socket's protocol, remote endpoint, state and owning uid.
 */
package com.galmeto.sysreadout.monitor

data class Sock(
    val proto: String,
    val remoteIp: String,
    val remotePort: Int,
    val state: Int,
    val uid: Int,
) {
    /**
     * Addresses containing a colon get brackets, e.g. [::1]:53.
     */
    val remote: String get() = if (':' in remoteIp) "[$remoteIp]:$remotePort" else "$remoteIp:$remotePort"
}

package com.galmeto.sysreadout.monitor

object Dns {
    /**
     * Data class, so two questions are equal when name and type both match.
     */
    data class Question(val name: String, val type: Int)
}

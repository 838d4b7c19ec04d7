package com.galmeto.sysreadout.data

/**
 * Strengths of the CRT effects from 0 (off) to 1, drawn over the log; [menuToo] puts the home
 * screen's clock and entries under them too. The defaults are all off.
 */
data class Crt(
    val glow: Float = 0f,
    val scanlines: Float = 0f,
    val curvature: Float = 0f,
    val vignette: Float = 0f,
    val fringe: Float = 0f,
    val flicker: Float = 0f,
    val grain: Float = 0f,
    val menuToo: Boolean = false,
)

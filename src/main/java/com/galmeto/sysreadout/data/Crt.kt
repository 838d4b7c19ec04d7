package com.galmeto.sysreadout.data

/**
 * Strengths of the CRT effects from 0 (off) to 1; [menuToo] applies them to the settings and the
 * drawer as well as the home screen. The defaults are all off.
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

package com.galmeto.sysreadout.data

/** How one [StyleElement] is drawn: font id, size in sp, weight, letter spacing in em, case, ARGB colour. */
data class TextSpec(
    val font: String,
    val size: Float,
    val bold: Boolean,
    val spacing: Float,
    val case: TextCase,
    val color: Long,
)

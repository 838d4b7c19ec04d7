package com.galmeto.sysreadout.data

import java.util.Locale

enum class TextCase {
    AS_IS, LOWER, UPPER;

    // Locale.ROOT, so the device language never changes the letters (no dotless i).
    fun apply(s: String): String = when (this) {
        AS_IS -> s
        LOWER -> s.lowercase(Locale.ROOT)
        UPPER -> s.uppercase(Locale.ROOT)
    }
}

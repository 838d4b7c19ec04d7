package com.galmeto.sysreadout.data

/** The parts of the screen that each have their own [TextSpec]; [title] is what settings show. */
enum class StyleElement(@JvmField val title: String) {
    CLOCK("clock"),
    DATE("date"),
    ENTRY("home entries"),
    DRAWER("drawer"),
    LOG("log"),
    BANNER("banner"),
}

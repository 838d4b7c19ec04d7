package com.galmeto.sysreadout

/** What the launcher shows over the log. */
enum class Screen { HOME, DRAWER, SETTINGS }

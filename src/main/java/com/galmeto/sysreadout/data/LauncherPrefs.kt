package com.galmeto.sysreadout.data

import com.galmeto.sysreadout.log.ProbeCatalog

/** The launcher's settings, as [SettingsStore] reads and writes them; the defaults are a first start. */
data class LauncherPrefs(
    val pinned: List<AppKey> = emptyList(),
    val hidden: Set<AppKey> = emptySet(),
    val renames: Map<AppKey, String> = emptyMap(),
    val showClock: Boolean = true,
    val showDate: Boolean = true,
    val showLog: Boolean = true,
    val entryStyle: EntryStyle = EntryStyle.PLAIN,
    val hAlign: HAlign = HAlign.LEFT,
    val vAlign: VAlign = VAlign.BOTTOM,
    val swipeLeft: AppKey? = null,
    val swipeRight: AppKey? = null,
    val doubleTapLock: Boolean = false,
    val autoKeyboard: Boolean = true,
    val autoLaunch: Boolean = false,
    val logRows: List<String> = ProbeCatalog.defaults,
    val logIntervalSec: Int = 5,
    val showStream: Boolean = true,
    val streamTimestamps: Boolean = false,
    val showBanner: Boolean = true,
    val banner: String = DEFAULT_BANNER,
    val bannerAlign: HAlign = HAlign.LEFT,
    val lockMode: LockMode = LockMode.OFF,
    val logLayout: LogLayout = LogLayout.CLASSIC,
    val feedNewestAtTop: Boolean = true,
) {
    companion object {
        const val DEFAULT_BANNER =
            "SYSREADOUT INDUSTRIES OPERATING SYSTEM\nCOPYRIGHT 2026-{year} SYSREADOUT INC.\n- {device} -"
    }
}

/** How a home entry stands over the log: bare text, on a solid box, on a blurred box, or inverted. */
enum class EntryStyle { PLAIN, SOLID, BLUR, INVERSE }

enum class HAlign { LEFT, CENTER, RIGHT }

enum class VAlign { TOP, CENTER, BOTTOM }

/** What the lock screen shows: left alone, the user's image, or a snapshot of the log. */
enum class LockMode { OFF, IMAGE, SNAPSHOT }

/** CLASSIC: pinned rows, tables and the stream; FEED: the event feed alone. */
enum class LogLayout { CLASSIC, FEED }

enum class ProcSort { CPU, MEMORY }

enum class GestureKind { NONE, APP, DRAWER, NOTIFICATIONS, SETTINGS, LOCK }

/*
 * Draws the log view from two state flows, the engine's frame and the launcher prefs, and
 * recomposes whenever either emits. Banner lines come first, aligned by the prefs. In the feed
 * layout only the feed follows. Otherwise the pinned rows, then each table, then the stream
 * follow. Every log line passes through styled.text with the LOG element, so the theme's case
 * applies to it, and an optional clock stamp goes in front.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.StyleElement
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The engine's frame in the log style: the banner, then the pinned rows, the tables and the
 * stream (newest first, older lines dimmer) — or, in the feed layout, the feed.
 */
@Composable
fun LogBackdrop(vm: LauncherViewModel, modifier: Modifier) {
    val styled = LocalStyled.current
    val frame by vm.engine.frame.collectAsState()
    val prefs by vm.prefs.collectAsState()
    val log = styled.log
    // The same log style at 55% alpha, used for table titles, table headers and the rule above the
    // stream.
    val dim = log.copy(color = log.color.copy(alpha = 0.55f))
    // Puts the local wall-clock time in front of the text when streamTimestamps is on. The theme's
    // case then applies to the whole line, stamp included. For example, an event at 14:03:07 local
    // time becomes "14:03:07 " followed by the text.
    fun stamped(time: Long, text: String) =
        styled.text(StyleElement.LOG, if (prefs.streamTimestamps) "${STAMP.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()))} $text" else text)
    Column(modifier.clipToBounds().systemBarsPadding().padding(horizontal = 8.dp)) {
        val align = when (prefs.bannerAlign) {
            HAlign.LEFT -> TextAlign.Start
            HAlign.CENTER -> TextAlign.Center
            HAlign.RIGHT -> TextAlign.End
        }
        for (line in frame.banner) Text(styled.text(StyleElement.BANNER, line), Modifier.fillMaxWidth(), style = styled.banner, textAlign = align)
        // An empty line in the log style, so the gap under the banner is one log row high; it is
        // left out when there is no banner.
        if (frame.banner.isNotEmpty()) Text("", style = log)
        if (prefs.logLayout == LogLayout.FEED) {
            // With feedNewestAtTop off, the layout is reversed, so rows build up from the bottom.
            // Scrolling is off, so only what fits is shown. Keying by seq keeps each row's
            // identity as the feed shifts.
            LazyColumn(reverseLayout = !prefs.feedNewestAtTop, userScrollEnabled = false) {
                items(frame.feed, key = { it.seq }) { Text(stamped(it.time, it.text), style = log, maxLines = 1, overflow = TextOverflow.Clip) }
            }
            // Ends the column early, so the feed layout never draws the pinned rows, the tables or
            // the stream.
            return@Column
        }
        for (row in frame.pinned) Text(styled.text(StyleElement.LOG, row), style = log, maxLines = 1, overflow = TextOverflow.Clip)
        for (table in frame.tables) {
            // Sixty dashes after the title, clipped at the edge, so the rule reaches the right
            // side on most widths.
            Text(styled.text(StyleElement.LOG, "── ${table.title} ${"─".repeat(60)}"), style = dim, maxLines = 1, overflow = TextOverflow.Clip)
            if (table.header.isNotEmpty()) Text(styled.text(StyleElement.LOG, table.header), style = dim, maxLines = 1)
            for (row in table.rows) Text(styled.text(StyleElement.LOG, row), style = log, maxLines = 1, overflow = TextOverflow.Clip)
        }
        if (prefs.showStream && frame.stream.isNotEmpty()) {
            Text("─".repeat(80), style = dim, maxLines = 1, overflow = TextOverflow.Clip)
            // Reverses the stored order and keeps at most STREAM_SHOWN lines, so the last-stored
            // line is at index 0.
            frame.stream.asReversed().take(STREAM_SHOWN).forEachIndexed { i, line ->
                // older lines fade, so the eye finds what just happened
                val fade = (1f - i * 0.06f).coerceAtLeast(0.3f)
                // The fade multiplies the colour's own alpha, so a translucent log colour stays in
                // proportion.
                Text(stamped(line.time, line.text), style = log.copy(color = log.color.copy(alpha = log.color.alpha * fade)), maxLines = 1, overflow = TextOverflow.Clip)
            }
        }
    }
}

private val STAMP = DateTimeFormatter.ofPattern("HH:mm:ss")

// more never fit on a screen
private const val STREAM_SHOWN = 60

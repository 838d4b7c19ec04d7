package com.galmeto.sysreadout.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.data.Theme
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeEffect

/** Space between home entries, and the padding inside an entry's backing. */
val EntryGap = 6.dp
val EntryPadH = 10.dp
val EntryPadV = 4.dp

/** A [Theme] made into what Compose draws with: colours and one text style per element. */
class Styled(val theme: Theme, context: Context) {
    val background = Color(theme.background)
    val accent = Color(theme.accent)
    val backing = Color(theme.backing)
    val clock = style(context, theme.clock)
    val date = style(context, theme.date)
    val entry = style(context, theme.entry)
    val drawer = style(context, theme.drawer)
    val log = style(context, theme.log)
    val banner = style(context, theme.banner)

    /** [s] in the element's case; home entries also get the theme's prefix. */
    fun text(element: StyleElement, s: String): String =
        (if (element == StyleElement.ENTRY) theme.prefix else "") + theme.spec(element).case.apply(s)

    /** The text colour on an entry's backing: an inverse entry is written in the background colour. */
    fun ink(style: EntryStyle, color: Color): Color = if (style == EntryStyle.INVERSE) background else color

    private fun style(context: Context, spec: TextSpec) = TextStyle(
        color = Color(spec.color),
        fontSize = spec.size.sp,
        fontFamily = family(context, spec.font),
        fontWeight = if (spec.bold) FontWeight.Bold else FontWeight.Normal,
        letterSpacing = spec.spacing.em,
    )

    private fun family(context: Context, id: String): FontFamily {
        if (id == "system-sans") return FontFamily.SansSerif
        Fonts.files[id]?.let { (regular, bold) ->
            return FontFamily(listOfNotNull(Font(regular), bold?.let { Font(it, FontWeight.Bold) }))
        }
        val file = Fonts.userFile(context, id)?.takeIf { it.exists() } ?: return FontFamily.Monospace
        return synchronized(Fonts.cache) { Fonts.cache.getOrPut(id) { FontFamily(Font(file)) } }
    }
}

/** The current [Styled], provided by the launcher's root. */
val LocalStyled = staticCompositionLocalOf<Styled> { error("no Styled provided") }

/** What an entry stands on over the log, by its [EntryStyle]. */
fun Modifier.backing(style: EntryStyle, haze: HazeState, styled: Styled, color: Color): Modifier = when (style) {
    EntryStyle.PLAIN -> this
    EntryStyle.SOLID -> background(styled.backing)
    EntryStyle.BLUR -> hazeEffect(haze, HazeStyle(backgroundColor = styled.background, tint = null, blurRadius = 12.dp))
    EntryStyle.INVERSE -> background(color)
}

/** Material's dialogs and menus in the terminal palette. */
@Composable
fun SysReadoutTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = llColors.accent,
            background = llColors.bg,
            surface = llColors.bg,
            surfaceContainer = llColors.bg,
            onSurface = llColors.text,
            onBackground = llColors.text,
        ),
        content = content,
    )
}

/** One item of a long-press menu. */
@Composable
fun MenuItem(label: String, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(label, style = Type.row) }, onClick = onClick)
}

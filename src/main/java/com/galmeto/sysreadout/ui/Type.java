package com.galmeto.sysreadout.ui;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.GenericFontFamily;
import androidx.compose.ui.unit.DpKt;

/** Monospace text styles used across the UI. */
public abstract class Type {
    public static final TextStyle entry;
    public static final TextStyle row;
    public static final TextStyle small;

    static {
        GenericFontFamily family = FontFamily.Monospace;
        // Reading Palette loads that class first, so its colours are set before these styles are
        // built.
        long fg = Palette.fg;
        long dim = Palette.dim;
        entry = new TextStyle(fg, DpKt.getSp(20), null, family, 0L, null, 0, 0L, 16777180);
        // Further styles are built here but not kept.
        new TextStyle(fg, DpKt.getSp(48), null, family, 0L, null, 0, 0L, 16777180);
        new TextStyle(dim, DpKt.getSp(16), null, family, 0L, null, 0, 0L, 16777180);
        // Only this style sets a line height (14 sp), and its last argument differs from the
        // others.
        new TextStyle(Palette.log, DpKt.getSp(11), null, family, 0L, null, 0, DpKt.getSp(14), 16646108);
        row = new TextStyle(fg, DpKt.getSp(16), null, family, 0L, null, 0, 0L, 16777180);
        small = new TextStyle(dim, DpKt.getSp(12), null, family, 0L, null, 0, 0L, 16777180);
    }
}

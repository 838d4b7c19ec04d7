package com.galmeto.sysreadout.ui;

import androidx.compose.ui.graphics.ColorKt;

/** Base colours: background, foreground, dimmed text and log text. */
public abstract class Palette {
    /**
     * Each value is a packed Compose colour long, computed once at class load.
     */
    public static final long bg = ColorKt.Color(0xFF050807L);
    public static final long fg = ColorKt.Color(0xFFE8ECE9L);
    public static final long dim = ColorKt.Color(0xFF8A938DL);
    public static final long log = ColorKt.Color(0xFF3DDC84L);
}

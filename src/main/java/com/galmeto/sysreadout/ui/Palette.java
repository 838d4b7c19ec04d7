package com.galmeto.sysreadout.ui;

import androidx.compose.ui.graphics.ColorKt;

/** Base colours: background, foreground, dimmed text and log text. */
public abstract class Palette {
    /**
     * Each value is a packed Compose colour long, computed once at class load.
     */
    public static final long bg = ColorKt.Color(4278519815L);
    public static final long fg = ColorKt.Color(4293455081L);
    public static final long dim = ColorKt.Color(4287271821L);
    public static final long log = ColorKt.Color(4282244228L);
}

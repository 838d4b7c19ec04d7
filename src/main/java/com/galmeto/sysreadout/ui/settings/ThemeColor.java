package com.galmeto.sysreadout.ui.settings;

/** Theme colour slots, each with a display label. */
public enum ThemeColor {
    BACKGROUND("background"),
    ACCENT("accent"),
    BACKING("backing");

    /**
     * Display text for the slot, separate from the constant name.
     */
    public final String label;

    ThemeColor(String label) {
        this.label = label;
    }
}

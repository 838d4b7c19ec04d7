package com.galmeto.sysreadout.ui.settings;

public final class Page$Appearance implements Page {
    public final static Page$Appearance INSTANCE = new Page$Appearance();

    /**
     * No state to compare, so any two instances are equal and share one constant hashCode.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Appearance)) {
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "appearance";
    }

    public final int hashCode() {
        return -394646590;
    }

    public final String toString() {
        return "Appearance";
    }
}

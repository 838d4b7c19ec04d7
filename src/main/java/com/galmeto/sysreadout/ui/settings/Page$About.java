package com.galmeto.sysreadout.ui.settings;

public final class Page$About implements Page {
    public static final Page$About INSTANCE = new Page$About();

    /**
     * Stateless: every Page$About equals every other, which matches the fixed hashCode below.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$About)) {
            return false;
        }
        return true;
    }

    @Override public String getTitle() {
        return "about";
    }

    public final int hashCode() {
        return -1202318993;
    }

    public final String toString() {
        return "About";
    }
}

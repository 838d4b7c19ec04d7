package com.galmeto.sysreadout.ui.settings;

public final class Page$Root implements Page {
    public final static Page$Root INSTANCE = new Page$Root();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Root)) {
            return false;
        }
        return true;
    }

    /**
     * The root has no title, so an empty string is returned, never null.
     */
    @Override
    public String getTitle() {
        return "";
    }

    public final int hashCode() {
        return 377376448;
    }

    public final String toString() {
        return "Root";
    }
}

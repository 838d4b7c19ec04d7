package com.galmeto.sysreadout.ui.settings;

public final class Page$Shizuku implements Page {
    public final static Page$Shizuku INSTANCE = new Page$Shizuku();

    /**
     * Any two instances are equal, consistent with the constant hashCode returned below.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Shizuku)) {
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "shizuku";
    }

    public final int hashCode() {
        return -1120765445;
    }

    public final String toString() {
        return "Shizuku";
    }
}

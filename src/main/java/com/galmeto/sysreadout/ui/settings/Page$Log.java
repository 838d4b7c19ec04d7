package com.galmeto.sysreadout.ui.settings;

public final class Page$Log implements Page {
    public static final Page$Log INSTANCE = new Page$Log();

    /**
     * Any two instances are equal, consistent with the constant hashCode returned below.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Log)) {
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "log";
    }

    public final int hashCode() {
        return 2090377638;
    }

    public final String toString() {
        return "Log";
    }
}

package com.galmeto.sysreadout.ui.settings;

public final class Page$Crt implements Page {
    public static final Page$Crt INSTANCE = new Page$Crt();

    /**
     * Any two instances are equal, consistent with the constant hashCode returned below.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Crt)) {
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "crt effects";
    }

    public final int hashCode() {
        return 2090369095;
    }

    public final String toString() {
        return "Crt";
    }
}

package com.galmeto.sysreadout.ui.settings;

import com.galmeto.sysreadout.data.StyleElement;

public final class Page$Element implements Page {
    public final StyleElement element;

    public Page$Element(StyleElement styleElement) {
        this.element = styleElement;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page$Element)) {
            return false;
        }
        // Compared by reference, so equal pages must hold the same StyleElement instance. hashCode
        // follows the element.
        if (this.element != ((Page$Element) obj).element) {
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        // A null element throws here and in hashCode.
        return this.element.title;
    }

    public final int hashCode() {
        return this.element.hashCode();
    }

    public final String toString() {
        return "Element(element=" + this.element + ')';
    }
}
